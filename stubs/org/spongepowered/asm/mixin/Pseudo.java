// Stand-in for Mixin's @Pseudo: the target class may be absent, and the mixin is then skipped.
package org.spongepowered.asm.mixin;

public @interface Pseudo {
}
