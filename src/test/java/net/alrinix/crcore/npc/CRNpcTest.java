/*
 * Runs the NPC and Pokémon statue commands through a real dispatcher on a test world, with the
 * operator Ash as caller. It checks spawning, roam and nametag settings, despawn by nearness,
 * failed commands, persistence across a restart, the roam limiter and look-at ticks, and three
 * event listeners. NPC definitions are loaded and listeners added to the bus once for the class.
 * Each test then opens a world and binds the NPC and decoration states to the temporary folder,
 * which is what lets a second world read the first one's saved records.
 */
package net.alrinix.crcore.npc;

import static net.minecraft.world.InteractionHand.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.command.OpenStarterScreenCommand;
import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.nio.file.*;
import java.util.List;
import net.alrinix.crcore.TestWorld;
import net.alrinix.crcore.command.*;
import net.alrinix.crcore.neoforge.event.*;
import net.alrinix.crcore.npc.persist.CRNpcWorldState;
import net.alrinix.crcore.pokemon.TeamRocketMeowthNpc;
import net.alrinix.crcore.pokemon.persist.CRPokeDecorState;
import net.alrinix.crcore.starter.CRStarterFlow;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.*;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.*;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.EntityInteract;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class CRNpcTest {
    @TempDir Path dir;
    TestWorld w;
    ServerLevel level;
    ServerPlayer op;

    /**
     * The NeoForge bus is static and outlives each test, so the listeners are added once for the
     * whole class.
     */
    @BeforeAll
    static void joinTheBus() {
        // As the mod's constructor adds them, and the server loads the datapacks before it starts.
        NeoForge.EVENT_BUS.addListener(TeamRocketMeowthNeoForge::onEntityJoinLevel);
        NeoForge.EVENT_BUS.addListener(CRNpcInteractFixNeoForge::onEntityInteract);
        NeoForge.EVENT_BUS.addListener(CRNpcDamageBlockNeoForge::onLivingIncomingDamage);
        // Loading the definitions here makes "oak" and "team_rocket_meowth" known ids for the
        // spawn command.
        new CRNpcDefinitionReloadListener().reload(new ResourceManager());
    }

    @BeforeEach
    void start() {
        open("world");
        var d = w.server.getCommands().getDispatcher();
        CRPokeSpawnCommand.register(d);
        CRPokeDespawnStatueCommand.register(d);
        CRNpcSpawnCommand.register(d);
        CRNpcDespawnStatueCommand.register(d);
        CRNpcCommand.register(d);
        CRNpcWorldCommand.register(d);
        OpenStarterScreenCommand.register(d);
        op = player("Ash", 0, 0);
        // Ash is opped before any command runs, so every command below is issued with operator
        // rights.
        w.server.getPlayerList().op(op.getGameProfile());
    }

    /** A server on this world folder, its NPCs and statues loaded from the config in dir. */
    void open(String world) {
        w = new TestWorld(dir.resolve(world));
        level = w.server.overworld();
        // Both state stores are bound to dir and not to the world folder, so a world opened later
        // on another folder sees the same saved records.
        CRNpcWorldState.init(w.server, dir);
        CRPokeDecorState.init(w.server, dir);
    }

    ServerPlayer player(String name, double x, double z) {
        var player = w.join(name);
        player.setPos(x, 64, z);
        return player;
    }

    String run(String command) {
        w.run(op, command);
        // Returns the last message sent to the operator, which is the command's reply.
        return TestWorld.lastText(op);
    }

    <T extends Entity> List<T> all(Class<T> type) {
        // The box reaches 99 blocks from the origin in each direction, wide enough for every
        // position these tests use.
        return level.getEntitiesOfClass(type, new AABB(-99, -99, -99, 99, 199, 99));
    }

    NPCEntity spawnOak() {
        run("/crnpc spawn oak");
        // Picks the spawned NPC by its CRCore id, so other NPCs in range do not interfere. The
        // get() fails if none was spawned.
        return all(NPCEntity.class).stream().filter(n -> "oak".equals(CRNpcUtil.getCRCoreNpcId(n))).findFirst().get();
    }

    @Test
    void spawnRoamNametagAndDespawnThroughTheDispatcher() {
        // The new NPC takes the caller's yaw, so 90 here must come back as the NPC's rotation.
        op.setYRot(90);
        var oak = spawnOak();
        assertEquals(90, oak.getYRot());
        assertEquals("Professor Oak", oak.getCustomName().getString());
        assertTrue(run("/crnpc roam on 4").contains("now roams within 4 blocks"));
        // The roam command changes both the live entity and its stored record.
        var saved = CRNpcWorldState.store().get(oak);
        assertTrue(oak.isMovable() && saved.roam);
        assertEquals(4, saved.roam_radius);
        run("/crnpc nametag off");
        assertFalse(oak.isCustomNameVisible() || saved.nametag);

        // Despawn takes the nearest: the Meowth beside the caller, not Oak 4 blocks away.
        op.setPos(4, 64, 0);
        run("/crnpc spawn team_rocket_meowth");
        run("/crnpc despawnstatue");
        assertEquals(List.of(oak), all(NPCEntity.class));
        // Only Oak's record is left, so the despawn also removed Meowth's stored record.
        assertEquals(1, CRNpcWorldState.store().all().size());
        assertTrue(run("/crnpcworld list").contains("oak at"));
    }

    @Test
    void failuresChangeNothing() {
        assertTrue(run("/crnpc spawn nobody").contains("Unknown NPC id: nobody"));
        assertTrue(run("/crnpc despawnstatue").contains("No CRCore NPC within 5 blocks"));
        assertTrue(run("/crpoke spawn notamon").contains("Unknown species: notamon"));
        assertTrue(run("/crpoke despawnstatue").contains("No Pokémon statue within 5 blocks"));
        // After the four failed commands, the operator is the only entity and no record is stored.
        assertEquals(List.of(op), level.getAllEntities());
        assertTrue(CRNpcWorldState.store().all().isEmpty());

        var unknownClass = new CRNpcDefinition("x", "k", ResourceLocation.parse("cobblemonrealms:nope"));
        // A definition whose class id is unknown fails when built. The thrown message starts with
        // the given prefix followed by a space.
        assertTrue(assertThrows(CommandSyntaxException.class, () -> CRNpcBuilder.fromDefinition(level, Vec3.ZERO, unknownClass)
                .buildOrThrow("[CRCore]")).getMessage().startsWith("[CRCore] "));
    }

    @Test
    void pokeStatueSpawnedAndDespawned() {
        run("/crpoke spawn Pikachu");
        var statue = all(PokemonEntity.class).get(0);
        assertEquals("pikachu", statue.getPokemon().getSpecies().getResourceIdentifier().getPath());
        // A statue has no AI, is invulnerable and is kept from despawning.
        assertTrue(statue.isNoAi() && statue.isInvulnerable() && statue.isPersistenceRequired());
        run("/crpoke despawnstatue");
        assertTrue(all(PokemonEntity.class).isEmpty());
    }

    @Test
    void worldStateWrittenReadBackAndMissingNpcPlacedAgain() throws Exception {
        var oak = spawnOak().getUUID();
        run("/crpoke spawn pikachu");
        // Saving both states writes their JSON files, and the NPC file must hold Oak's id.
        CRNpcWorldState.shutdownSave();
        CRPokeDecorState.shutdownSave();
        assertTrue(Files.readString(dir.resolve("crcore/npc_world_state.json")).contains("\"id\": \"oak\""));

        // The world on the new folder gets Oak, with the same UUID, and the Pikachu statue only
        // from the saved state under dir.
        open("restarted");
        var again = all(NPCEntity.class).get(0);
        assertEquals(oak, again.getUUID());
        assertEquals(1, all(PokemonEntity.class).size());

        again.discard();
        // After Oak is discarded, 100 ticks of the world state must be enough to place it again
        // under the same UUID.
        for (int i = 0; i < 100; i++) {
            w.tick(1);
            CRNpcWorldState.tick(w.server);
        }
        assertEquals(oak, all(NPCEntity.class).get(0).getUUID());
    }

    @Test
    void roamLimiterPullsBackAndLookAtTurnsToTheNearerPlayer() {
        var oak = spawnOak();
        op.setPos(0, 64, -4);
        player("Brock", 3, 0);
        // Brock, 3 blocks east, is nearer than Ash, 4 blocks north, so Oak turns east, which is
        // yaw −90 in Minecraft's convention.
        NpcLookAtNearestPlayer.tick(level);
        assertEquals(-90, oak.getYRot(), 0.01);

        run("/crnpc roam on 4");
        oak.setPos(3, 64, 0);
        // At 3 blocks Oak is inside the 4-block radius and stays put. At 5 it is outside and is
        // put back at the origin where it spawned.
        CRNpcRoamLimiter.tick(level);
        assertEquals(new Vec3(3, 64, 0), oak.position());
        oak.setPos(5, 64, 0);
        CRNpcRoamLimiter.tick(level);
        assertEquals(new Vec3(0, 64, 0), oak.position());
    }

    @Test
    void eventsReplaceMarkedMeowthBlockDamageAndOpenTheStarterOnce() {
        var marked = meowth();
        marked.addTag(TeamRocketMeowthNpc.MARKER_TAG);
        // A Pokémon carrying the marker tag is not added. The listener puts the Team Rocket Meowth
        // NPC in its place, with a stored record, while an unmarked Meowth is added as it is.
        assertFalse(level.addFreshEntity(marked));
        var plain = meowth();
        assertTrue(level.addFreshEntity(plain));
        var npc = all(NPCEntity.class).get(0);
        assertTrue(TeamRocketMeowthNpc.isTeamRocketMeowth(npc) && CRNpcWorldState.store().get(npc) != null);
        assertEquals(List.of(plain), all(PokemonEntity.class));

        // Damage to the NPC is cancelled by the listener, but damage to an ordinary Pokémon is
        // not.
        assertTrue(NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(npc)).isCanceled());
        assertFalse(NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(plain)).isCanceled());

        // Oak spawns at the caller's new position x=20, right beside Misty.
        op.setPos(20, 64, 0);
        var oak = spawnOak();
        var misty = player("Misty", 20, 1);
        // One click fires an interact event for each hand, and the off-hand one is cancelled. So
        // the starter screen opens once for Misty, and she gets the Oak-pending tag.
        NeoForge.EVENT_BUS.post(new EntityInteract(misty, MAIN_HAND, oak));
        assertTrue(NeoForge.EVENT_BUS.post(new EntityInteract(misty, OFF_HAND, oak)).isCanceled());
        assertEquals(1, OpenStarterScreenCommand.opened().stream().filter("Misty"::equals).count());
        assertTrue(misty.getTags().contains(CRStarterFlow.TAG_OAK_PENDING));
    }

    PokemonEntity meowth() {
        // Builds an unspawned Meowth at (1, 64, 1), which each test adds itself.
        var pokemon = new Pokemon();
        pokemon.setSpecies(PokemonSpecies.INSTANCE.getByName("meowth"));
        var entity = new PokemonEntity(level, pokemon);
        entity.setPos(1, 64, 1);
        return entity;
    }
}
