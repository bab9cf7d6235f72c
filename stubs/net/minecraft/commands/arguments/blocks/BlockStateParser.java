// Stand-in for Minecraft's BlockStateParser: reads "namespace:block[prop=value,...]" against a block lookup.
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockStateParser {
    private BlockStateParser() {
    }

    /**
     * Ignores allowNbt: a {...} tail is always trailing data here, while Minecraft reads it when
     * allowed.
     */
    public static BlockResult parseForBlock(HolderLookup<Block> lookup, String input, boolean allowNbt) throws CommandSyntaxException {
        int bracket = input.indexOf('[');
        int idEnd = bracket >= 0 ? bracket : input.length();
        String idText = input.substring(0, idEnd);
        ResourceLocation id = ResourceLocation.tryParse(idText);
        Block block = id == null ? null : lookup.get(id).orElse(null);
        if (block == null) throw error("Unknown block type '" + idText + "'");
        BlockState state = block.defaultBlockState();
        Map<String, String> properties = new LinkedHashMap<>();
        int end = idEnd;
        if (bracket >= 0) {
            int close = input.indexOf(']', bracket);
            if (close < 0) throw error("Expected closing ] for block state properties");
            String body = input.substring(bracket + 1, close).trim();
            for (String pair : body.isEmpty() ? new String[0] : body.split(",")) {
                int eq = pair.indexOf('=');
                if (eq <= 0 || eq == pair.length() - 1) throw error("Expected value for property in '" + input + "'");
                String name = pair.substring(0, eq).trim();
                String value = pair.substring(eq + 1).trim();
                if (properties.put(name, value) != null) throw error("Property '" + name + "' can only be set once");
                state = state.withPropertyValue(name, value);
            }
            end = close + 1;
        }
        if (end < input.length()) throw error("Unexpected trailing data in '" + input + "'");
        return new BlockResult(state);
    }

    private static CommandSyntaxException error(String message) {
        return new SimpleCommandExceptionType(new LiteralMessage(message)).create();
    }

    /**
     * Carries only the state, where Minecraft's result also holds the properties set and any NBT.
     */
    public record BlockResult(BlockState blockState) {
    }
}
