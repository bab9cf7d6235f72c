/*
 * Gives each player, once, the item stacks listed in starter_kit.jsonc and then tags them so later
 * joins skip it. init fills the shared list, first writing the commented default when the file is
 * absent. giveIfFirstJoin reads whatever list is current, so a player who joins before init gets
 * nothing but is still tagged when the kit is enabled.
 */
package net.alrinix.crcore.starterkit;

import com.mojang.logging.LogUtils;

import java.nio.file.Path;
import java.util.List;

import net.alrinix.crcore.config.CRCoreServerConfigManager;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.slf4j.Logger;

/** The starter kit from config/crcore/starter_kit.jsonc, given once per player on their first join. */
public final class StarterKitManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * The tag is kept on the player; renaming it would hand the kit again to everyone who already
     * has it.
     */
    private static final String TAG_RECEIVED = "crcore.starter_kit_received";
    private static final String DEFAULT = """
{
  // CRCore starter kit: what a player gets on their first join (starter_kit_enabled in crcore-server.jsonc).
  // Each entry is an item id and a count. What does not fit in the inventory is dropped at the player's feet.
  "items": [
    { "item": "minecraft:bread", "count": 8 },
    { "item": "cobblemonrealms:realms_coin", "count": 10 }
  ]
}
""";

    private record Entry(String item, int count) {
    }

    private record KitFile(List<Entry> items) {
    }

    /**
     * init replaces this list as a whole and never changes it in place; volatile makes a reload
     * visible to the join handler.
     */
    private static volatile List<Entry> kit = List.of();

    private StarterKitManager() {
    }

    public static void init(Path configDir) {
        Path file = configDir.resolve("crcore").resolve("starter_kit.jsonc");
        try {
            KitFile parsed = StarterKitJsonComments.readConfig(file, DEFAULT, KitFile.class);
            // List.copyOf throws on a null element, and the catch below then keeps the previous
            // kit.
            kit = parsed == null || parsed.items() == null ? List.of() : List.copyOf(parsed.items());
        } catch (Exception e) {
            // The previous kit stays in use when the file cannot be read.
            LOGGER.error("[CRCore][StarterKit] Failed to read {}", file, e);
        }
    }

    public static void giveIfFirstJoin(ServerPlayer player) {
        if (!CRCoreServerConfigManager.server().starter_kit_enabled || player.getTags().contains(TAG_RECEIVED)) {
            return;
        }
        for (Entry entry : kit) {
            ResourceLocation id = entry == null || entry.item() == null ? null : ResourceLocation.tryParse(entry.item());
            Item item = id == null ? Items.AIR : BuiltInRegistries.ITEM.get(id);
            // An id that fails to parse, or that the item registry resolves to air, is skipped in
            // the same way as a zero or negative count.
            if (item == Items.AIR || entry.count() <= 0) {
                LOGGER.warn("[CRCore][StarterKit] Skipping unknown item or count: {}", entry);
                continue;
            }
            ItemStack stack = new ItemStack(item, entry.count());
            // add leaves in the stack whatever did not fit, and that part is dropped; for example,
            // with room for 5 of 8 bread, 3 bread drop.
            if (!player.getInventory().add(stack)) {
                player.drop(stack, false);
            }
        }
        // The player is tagged even when entries were skipped, so a bad kit is not tried again on
        // the next join.
        player.addTag(TAG_RECEIVED);
    }
}
