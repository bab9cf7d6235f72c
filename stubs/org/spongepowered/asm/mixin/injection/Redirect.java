// Stand-in for Mixin's @Redirect: the handler replaces one call inside the target method.
package org.spongepowered.asm.mixin.injection;

public @interface Redirect {
    String[] method();

    At at();
}
