// Stand-in for Mixin's @Unique: marks a member the mixin adds to its target (metadata only here).
package org.spongepowered.asm.mixin;

public @interface Unique {
}
