/*
 * Boots a whole server in a temporary folder through Main.start, drives it with console commands,
 * logins, ticks and a stop, and checks the visible effect of each listener the mod registers.
 * These cover the version command, welcome message, starter kit, spawn dimension, NPC seeding,
 * arena building, wallet and shop, config reload, and the files written on stop. A second test
 * reads each mixin configuration named in the compiled mods TOML. It compares the class names
 * listed there with the class files found under that configuration's package.
 */
package net.alrinix.crcore.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.alrinix.crcore.arena.ArenaDimensionManager;
import net.alrinix.crcore.arena.ArenaType;
import net.alrinix.crcore.config.CRCoreServerConfigManager;
import net.alrinix.crcore.realmsworld.RealmsWorldManager;
import net.minecraft.core.BlockPos;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod as the stand-in server starts it: constructed on the real buses, through a whole server life. */
class CobblemonRealmsCoreNeoForgeTest {
    @TempDir
    Path dir;

    @Test
    void everyListenerTheConstructorRegistersIsReached() throws Exception {
        List<String> out = new ArrayList<>();
        Main main = Main.start(dir, out::add);
        main.handle("crcore version");
        // The last output line is the reply to the version command, with the Cobblemon version
        // printed as "?".
        assertEquals("CRCore 1.0.0, Cobblemon ?", out.get(out.size() - 1));

        ServerPlayer alice = main.login("Alice");
        assertTrue(out.contains("[to Alice] Welcome to Cobblemon Realms, Alice!"));
        // Eight bread is the starter kit. A later logout and login of Alice must not give it
        // again, so the count stays at 8.
        assertEquals(8, alice.getInventory().countItem(Items.BREAD));
        assertEquals(RealmsWorldManager.REALMS_WORLD_KEY, alice.level().dimension());
        assertTrue(out.contains("[to Alice] permission level 0"));
        // Alice plus the bundled NPC and three statues make five entities.
        assertEquals(5, alice.serverLevel().getAllEntities().size()); // with the bundled NPC and 3 Pokémon statues

        main.tick();
        // The block under the anchor of arena slot 0 is where the rock arena's sea lantern must be
        // after the first tick.
        BlockPos rockCentre = ArenaDimensionManager.anchorForSlot(0).below();
        assertTrue(ArenaDimensionManager.getLevel(main.server, ArenaType.ROCK).getBlockState(rockCentre).is(Blocks.SEA_LANTERN));

        main.handle("walletadmin give Alice realms 20");
        main.handle("/shop");
        main.logout(alice);
        assertEquals(8, main.login("Alice").getInventory().countItem(Items.BREAD));
        main.handle("/shop buy 1 1");
        // The reply to the buy must name /shop; the whole line is passed as the failure message.
        assertTrue(out.get(out.size() - 1).contains("/shop"), out.get(out.size() - 1));

        // Reload is run after "op Alice". The rewritten file turns the kit off, so Bob, who joins
        // afterwards, gets no bread.
        Files.writeString(dir.resolve("config/crcore/crcore-server.jsonc"), "{\"starter_kit_enabled\": false}");
        main.handle("op Alice");
        main.handle("/crcore reload");
        assertFalse(CRCoreServerConfigManager.server().starter_kit_enabled);
        assertEquals(0, main.login("Bob").getInventory().countItem(Items.BREAD));

        main.stop();
        // Stopping must write the wallet data into the world folder and the NPC world state into
        // the config folder.
        assertTrue(Files.exists(dir.resolve("world/data/cobblemonrealms_wallets.dat")));
        assertTrue(Files.exists(dir.resolve("config/crcore/npc_world_state.json")));
    }

    /** Mixin loads no other class from a configuration's package, so each package holds only the mixins its configuration lists. */
    @Test
    void everyMixinConfigurationListsExactlyTheClassesOfItsPackage() throws Exception {
        Path classes = Path.of("target/classes");
        // Each config = "..." entry in the mods TOML names one mixin JSON resource, and the loop
        // visits every match.
        Matcher config = Pattern.compile("config = \"(.+)\"").matcher(Files.readString(classes.resolve("META-INF/neoforge.mods.toml")));
        Set<String> listed = new TreeSet<>(), found = new TreeSet<>();
        while (config.find()) {
            JsonObject json = JsonParser.parseString(Files.readString(classes.resolve(config.group(1)))).getAsJsonObject();
            String pkg = json.get("package").getAsString();
            for (String side : List.of("mixins", "client")) {
                // Names from both the "mixins" and the "client" arrays count as listed, each
                // prefixed with the configuration's package.
                if (json.has(side)) json.getAsJsonArray(side).forEach(name -> listed.add(pkg + "." + name.getAsString()));
            }
            Path folder = classes.resolve(pkg.replace('.', '/'));
            try (Stream<Path> files = Files.walk(folder)) {
                files.filter(f -> f.toString().endsWith(".class"))
                        .forEach(f -> found.add(pkg + "." + folder.relativize(f).toString().replace(".class", "").replace('/', '.')));
            }
        }
        // Both are TreeSets, so order does not matter and a failure prints both sets sorted.
        assertEquals(found, listed);
    }
}
