// Stand-in for Mixin's @Shadow: a member of the target class the mixin uses (no weaver runs here).
package org.spongepowered.asm.mixin;

public @interface Shadow {
}
