// Stand-in for Minecraft's SweetBerryBushBlock: grows from age 0 to 3.
package net.minecraft.world.level.block;

public class SweetBerryBushBlock extends Block {
    /**
     * Only a property name here; Minecraft's AGE is an integer property.
     */
    public static final String AGE = "age";

    public SweetBerryBushBlock(Properties properties) {
        super(properties);
    }
}
