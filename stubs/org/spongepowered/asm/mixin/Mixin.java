// Stand-in for Mixin's @Mixin: names the class a mixin is woven into (no weaver runs here).
package org.spongepowered.asm.mixin;

public @interface Mixin {
    Class<?>[] value() default {};

    int priority() default 1000;

    String[] targets() default {};

    boolean remap() default true;
}
