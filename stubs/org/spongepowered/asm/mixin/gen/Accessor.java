// Stand-in for Mixin's @Accessor: a method that the weaver turns into a read of the target's field.
package org.spongepowered.asm.mixin.gen;

public @interface Accessor {
    /**
     * Required here, unlike Mixin, where it may be left out.
     */
    String value();
}
