// Stand-in for Mixin's @Unique: a mixin member kept apart from the target's own (no weaver runs here).
package org.spongepowered.asm.mixin;

public @interface Unique {
}
