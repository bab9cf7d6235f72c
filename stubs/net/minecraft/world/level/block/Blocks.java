// Stand-in for Minecraft's Blocks: the vanilla blocks the mod names, registered in BuiltInRegistries.BLOCK.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = register("air");
    public static final Block COBBLESTONE = register("cobblestone");
    public static final Block GLOWSTONE = register("glowstone");
    public static final Block POLISHED_DEEPSLATE = register("polished_deepslate");
    public static final Block SEA_LANTERN = register("sea_lantern");
    public static final Block SMOOTH_STONE = register("smooth_stone");
    public static final Block CHEST = register("chest");
    public static final Block OAK_DOOR = register("oak_door");

    private Blocks() {
    }

    public static void bootstrap() {
    }

    private static Block register(String name) {
        // Each block here is a plain Block; Minecraft uses subclasses such as ChestBlock and
        // DoorBlock.
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), new Block(BlockBehaviour.Properties.of()));
    }
}
