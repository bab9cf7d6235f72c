package net.alrinix.crcore.npc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.command.OpenStarterScreenCommand;
import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.alrinix.crcore.command.CRNpcCommand;
import net.alrinix.crcore.command.CRNpcDespawnStatueCommand;
import net.alrinix.crcore.command.CRNpcSpawnCommand;
import net.alrinix.crcore.command.CRNpcWorldCommand;
import net.alrinix.crcore.command.CRPokeDespawnStatueCommand;
import net.alrinix.crcore.command.CRPokeSpawnCommand;
import net.alrinix.crcore.neoforge.event.CRNpcDamageBlockNeoForge;
import net.alrinix.crcore.neoforge.event.CRNpcInteractFixNeoForge;
import net.alrinix.crcore.neoforge.event.TeamRocketMeowthNeoForge;
import net.alrinix.crcore.npc.persist.CRNpcWorldState;
import net.alrinix.crcore.pokemon.TeamRocketMeowthNpc;
import net.alrinix.crcore.pokemon.persist.CRPokeDecorState;
import net.alrinix.crcore.realmsworld.RealmsWorldBaseNpcSeeder;
import net.alrinix.crcore.realmsworld.RealmsWorldBasePokeDecorSeeder;
import net.alrinix.crcore.starter.CRStarterFlow;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CRNpcTest {
    @TempDir
    Path dir;
    MinecraftServer server;
    ServerLevel level;
    ServerPlayer op;

    @BeforeAll
    static void joinTheBus() {
        // As the mod's constructor adds them, and the server loads the datapacks before it starts.
        NeoForge.EVENT_BUS.addListener(TeamRocketMeowthNeoForge::onEntityJoinLevel);
        NeoForge.EVENT_BUS.addListener(CRNpcInteractFixNeoForge::onEntityInteract);
        NeoForge.EVENT_BUS.addListener(CRNpcDamageBlockNeoForge::onLivingIncomingDamage);
        new CRNpcDefinitionReloadListener().reload(new ResourceManager());
    }

    @BeforeEach
    void start() {
        server = new MinecraftServer(dir.resolve("world"));
        level = server.overworld();
        CRNpcWorldState.init(server, dir);
        CRPokeDecorState.init(server, dir);
        CommandDispatcher<CommandSourceStack> d = server.getCommands().getDispatcher();
        CRPokeSpawnCommand.register(d);
        CRPokeDespawnStatueCommand.register(d);
        CRNpcSpawnCommand.register(d);
        CRNpcDespawnStatueCommand.register(d);
        CRNpcCommand.register(d);
        CRNpcWorldCommand.register(d);
        OpenStarterScreenCommand.register(d);
        op = player("Ash", 0, 64, 0);
        server.getPlayerList().op(op.getGameProfile());
    }

    ServerPlayer player(String name, double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), name));
        player.setPos(x, y, z);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    String run(String command) {
        server.getCommands().performPrefixedCommand(op.createCommandSourceStack(), command);
        List<?> got = op.receivedMessages();
        return got.get(got.size() - 1).toString();
    }

    <T extends Entity> List<T> all(ServerLevel in, Class<T> type) {
        return in.getEntitiesOfClass(type, new AABB(-99, -99, -99, 99, 199, 99));
    }

    NPCEntity spawnOak() {
        run("/crnpc spawn oak");
        return all(level, NPCEntity.class).stream().filter(n -> "oak".equals(CRNpcUtil.getCRCoreNpcId(n))).findFirst().get();
    }

    @Test
    void spawnRoamNametagAndDespawnThroughTheDispatcher() {
        op.setYRot(90);
        NPCEntity oak = spawnOak();
        assertEquals(90, oak.getYRot());
        assertEquals("Professor Oak", oak.getCustomName().getString());
        assertTrue(run("/crnpc roam on 4").contains("now roams within 4 blocks"));
        assertTrue(oak.isMovable() && CRNpcWorldState.store().get(oak).roam);
        assertEquals(4, CRNpcWorldState.store().get(oak).roam_radius);
        run("/crnpc nametag off");
        assertFalse(oak.isCustomNameVisible() || CRNpcWorldState.store().get(oak).nametag);

        // Despawn takes the nearest: the Meowth beside the caller, not Oak 4 blocks away.
        op.setPos(4, 64, 0);
        run("/crnpc spawn team_rocket_meowth");
        run("/crnpc despawnstatue");
        assertEquals(List.of(oak), all(level, NPCEntity.class));
        assertEquals(1, CRNpcWorldState.store().all().size());
        assertTrue(run("/crnpcworld list").contains("oak at"));
    }

    @Test
    void failuresChangeNothing() {
        assertTrue(run("/crnpc spawn nobody").contains("Unknown NPC id: nobody"));
        assertTrue(run("/crnpc despawnstatue").contains("No CRCore NPC within 5 blocks"));
        assertTrue(run("/crpoke spawn notamon").contains("Unknown species: notamon"));
        assertTrue(run("/crpoke despawnstatue").contains("No Pokémon statue within 5 blocks"));
        assertEquals(List.of(op), level.getAllEntities());
        assertTrue(CRNpcWorldState.store().all().isEmpty());

        CRNpcDefinition unknownClass = new CRNpcDefinition("x", "k", ResourceLocation.parse("cobblemonrealms:nope"));
        CommandSyntaxException e = assertThrows(CommandSyntaxException.class,
                () -> CRNpcBuilder.fromDefinition(level, Vec3.ZERO, unknownClass).buildOrThrow("[CRCore]"));
        assertTrue(e.getMessage().startsWith("[CRCore] "));
    }

    @Test
    void pokeStatueSpawnedAndDespawned() {
        run("/crpoke spawn Pikachu");
        PokemonEntity statue = all(level, PokemonEntity.class).get(0);
        assertEquals("pikachu", statue.getPokemon().getSpecies().getResourceIdentifier().getPath());
        assertTrue(statue.isNoAi() && statue.isInvulnerable() && statue.isPersistenceRequired());
        run("/crpoke despawnstatue");
        assertTrue(all(level, PokemonEntity.class).isEmpty());
    }

    @Test
    void worldStateWrittenReadBackAndMissingNpcPlacedAgain() throws Exception {
        UUID oak = spawnOak().getUUID();
        run("/crpoke spawn pikachu");
        CRNpcWorldState.shutdownSave();
        CRPokeDecorState.shutdownSave();
        assertTrue(Files.readString(dir.resolve("crcore/npc_world_state.json")).contains("\"id\": \"oak\""));

        server = new MinecraftServer(dir.resolve("restarted"));
        level = server.overworld();
        CRNpcWorldState.init(server, dir);
        CRPokeDecorState.init(server, dir);
        NPCEntity again = all(level, NPCEntity.class).get(0);
        assertEquals(oak, again.getUUID());
        assertEquals(1, all(level, PokemonEntity.class).size());

        again.discard();
        for (int i = 0; i < 100; i++) {
            server.tickServer();
            CRNpcWorldState.tick(server);
        }
        assertEquals(oak, all(level, NPCEntity.class).get(0).getUUID());
    }

    @Test
    void bundledFilesInstalledAndPlacedInTheRealmsWorld() {
        Path config = dir.resolve("fresh");
        RealmsWorldBaseNpcSeeder.installBundledNpcConfig(config);
        RealmsWorldBasePokeDecorSeeder.installBundledPokeDecorConfig(config);
        ServerLevel realms = server.createLevel(ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.parse("cobblemonrealms:realms_world")));
        CRNpcWorldState.init(server, config);
        CRPokeDecorState.init(server, config);
        NPCEntity oak = all(realms, NPCEntity.class).get(0);
        assertEquals("oak", CRNpcUtil.getCRCoreNpcId(oak));
        assertEquals(new Vec3(0.5, 65, 0.5), oak.position());
        assertEquals(3, all(realms, PokemonEntity.class).size());
    }

    @Test
    void roamLimiterPullsBackAndLookAtTurnsToTheNearerPlayer() {
        NPCEntity oak = spawnOak();
        op.setPos(0, 64, -4);
        player("Brock", 3, 64, 0);
        NpcLookAtNearestPlayer.tick(level);
        assertEquals(-90, oak.getYRot(), 0.01);

        run("/crnpc roam on 4");
        oak.setPos(3, 64, 0);
        CRNpcRoamLimiter.tick(level);
        assertEquals(new Vec3(3, 64, 0), oak.position());
        oak.setPos(5, 64, 0);
        CRNpcRoamLimiter.tick(level);
        assertEquals(new Vec3(0, 64, 0), oak.position());
    }

    @Test
    void eventsReplaceMarkedMeowthBlockDamageAndOpenTheStarterOnce() {
        PokemonEntity marked = meowth();
        marked.addTag(TeamRocketMeowthNpc.MARKER_TAG);
        assertFalse(level.addFreshEntity(marked));
        PokemonEntity plain = meowth();
        assertTrue(level.addFreshEntity(plain));
        NPCEntity npc = all(level, NPCEntity.class).get(0);
        assertTrue(TeamRocketMeowthNpc.isTeamRocketMeowth(npc) && CRNpcWorldState.store().get(npc) != null);
        assertEquals(List.of(plain), all(level, PokemonEntity.class));

        assertTrue(NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(npc)).isCanceled());
        assertFalse(NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(plain)).isCanceled());

        op.setPos(20, 64, 0);
        NPCEntity oak = spawnOak();
        ServerPlayer misty = player("Misty", 20, 64, 1);
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(misty, InteractionHand.MAIN_HAND, oak));
        assertTrue(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(misty, InteractionHand.OFF_HAND, oak)).isCanceled());
        assertEquals(1, OpenStarterScreenCommand.opened().stream().filter("Misty"::equals).count());
        assertTrue(misty.getTags().contains(CRStarterFlow.TAG_OAK_PENDING));
    }

    PokemonEntity meowth() {
        Pokemon pokemon = new Pokemon();
        pokemon.setSpecies(PokemonSpecies.INSTANCE.getByName("meowth"));
        PokemonEntity entity = new PokemonEntity(level, pokemon);
        entity.setPos(1, 64, 1);
        return entity;
    }
}
