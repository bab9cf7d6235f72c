// Stand-in for Mixin's @At: where in the target method an injector applies (HEAD, RETURN, INVOKE of target, ...).
package org.spongepowered.asm.mixin.injection;

public @interface At {
    String value();

    String target() default "";

    Shift shift() default Shift.NONE;

    /**
     * Only NONE and AFTER exist here, unlike Mixin, which also has BEFORE and BY.
     */
    enum Shift { NONE, AFTER }
}
