// Stand-in for Minecraft's ShapedRecipePattern: the rows of a shaped recipe and what each symbol stands for.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.Map;

public record ShapedRecipePattern(Map<Character, Ingredient> key, List<String> rows) {
    public static ShapedRecipePattern of(Map<Character, Ingredient> key, String... rows) {
        for (String row : rows) {
            for (char symbol : row.toCharArray()) {
                if (symbol != ' ' && !key.containsKey(symbol)) throw new IllegalArgumentException("Pattern references symbol '" + symbol + "' but it's not defined in the key");
            }
        }
        return new ShapedRecipePattern(Map.copyOf(key), List.of(rows));
    }
}
