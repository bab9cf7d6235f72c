// Stand-in for Mixin's @Mixin: names the class a mixin is woven into (no weaver runs here).
package org.spongepowered.asm.mixin;

public @interface Mixin {
    String[] targets() default {};

    boolean remap() default true;
}
