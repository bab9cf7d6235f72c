/*
 * Drives the arena flow end to end on a test server. It covers stepping on the entry block in the
 * hub, the per-player trainer instance built in the rock arena level, leaving, battle state
 * updates, PvP joining and spectating, the debug report, keep-inventory drops and rescue from the
 * void. setUp builds the hub and one level per arena type, marks island setup done, registers the
 * arena commands and stands Alice on the entry block. Results are read back from ArenaSavedData on
 * the overworld.
 */
package net.alrinix.crcore.arena;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.PokemonBattle;
import com.gitlab.srcmc.rctmod.api.RCTMod;
import com.gitlab.srcmc.rctmod.world.entities.TrainerMob;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.alrinix.crcore.TestWorld;
import net.alrinix.crcore.command.ArenaCommand;
import net.alrinix.crcore.command.ArenaLeaveCommand;
import net.alrinix.crcore.command.ArenaPvpCommand;
import net.alrinix.crcore.neoforge.CRBlocksNeoForge;
import net.alrinix.crcore.neoforge.CRItemsNeoForge;
import net.alrinix.crcore.neoforge.event.ArenaKeepInventoryNeoForge;
import net.alrinix.crcore.neoforge.network.WalletNetNeoForge;
import net.alrinix.crcore.network.CRCorePayloads;
import net.alrinix.crcore.network.WalletNet;
import net.alrinix.crcore.realmsworld.RealmsIslandSavedData;
import net.alrinix.crcore.realmsworld.RealmsWorldManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArenaManagerTest {
    /**
     * This is where the entry block sits in the hub; Alice starts at its centre one block up,
     * which is the origin that an entry binding records.
     */
    private static final BlockPos ENTRY = new BlockPos(3, 64, 3);

    @TempDir
    Path dir;
    TestWorld world;
    ServerLevel hub;
    ServerPlayer alice;

    /**
     * Runs once for the class: it registers mod blocks, items and wallet networking on a fresh
     * bus, then posts the payload registration event so that WalletNet.sendToServer in the PvP
     * test reaches a handler.
     */
    @BeforeAll
    static void registerModContent() {
        IEventBus modBus = BusBuilder.builder().build();
        CRBlocksNeoForge.BLOCKS.register(modBus);
        CRItemsNeoForge.ITEMS.register(modBus);
        WalletNetNeoForge.initFacade();
        WalletNetNeoForge.register(modBus);
        modBus.post(new RegisterPayloadHandlersEvent());
    }

    @BeforeEach
    void setUp() {
        world = new TestWorld(dir);
        hub = world.server.createLevel(RealmsWorldManager.REALMS_WORLD_KEY);
        // One level is created per arena type, since entries and PvP joins teleport into the level
        // of their type.
        for (ArenaType type : ArenaType.values()) {
            world.server.createLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(ArenaDimensionManager.dimensionId(type))));
        }
        // Marks the island as placed, seeded and initialised at the current versions and unlocks
        // the arena bootstrap, all on the overworld's saved data.
        RealmsIslandSavedData island = RealmsIslandSavedData.get(world.server.overworld());
        island.setPlaced(true);
        island.setNpcSeedVersion(RealmsIslandSavedData.CURRENT_NPC_SEED_VERSION);
        island.setPokeDecorSeedVersion(RealmsIslandSavedData.CURRENT_POKE_DECOR_SEED_VERSION);
        island.setRealmsSpawnInitialized(true);
        island.setOverworldSpawnInitialized(true);
        island.setWorldDataVersion(RealmsIslandSavedData.CURRENT_WORLD_DATA_VERSION);
        island.setArenaBootstrapUnlocked(true);
        RCTMod.registerCommands(world.server.getCommands().getDispatcher());
        ArenaCommand.register(world.server.getCommands().getDispatcher());
        ArenaLeaveCommand.register(world.server.getCommands().getDispatcher());
        ArenaPvpCommand.register(world.server.getCommands().getDispatcher());
        hub.setBlock(ENTRY, CRBlocksNeoForge.ARENA_ENTRY_BLOCK.get().defaultBlockState(), 2);
        alice = world.join("Alice");
        alice.teleportTo(hub, 3.5, 65, 3.5, 0, 0);
    }

    /** Steps on the entry block after its 1.5 s per-player cooldown. */
    private void stepOnEntry() throws InterruptedException {
        // The wait is real time, not ticks: 1600 ms clears the 1.5 s cooldown with a 100 ms
        // margin.
        Thread.sleep(1600);
        hub.getBlockState(ENTRY).getBlock().stepOn(hub, ENTRY, hub.getBlockState(ENTRY), alice);
    }

    private ArenaSavedData data() {
        return ArenaSavedData.get(world.server.overworld());
    }

    private ServerLevel rock() {
        return ArenaDimensionManager.getLevel(world.server, ArenaType.ROCK);
    }

    private List<TrainerMob> trainersInSlot0() {
        // Counts trainer mobs inside the bounds of slot 0's region in the rock level, a region
        // built from that slot's anchor with the sizes 256 and 128.
        return rock().getEntitiesOfClass(TrainerMob.class, new ArenaRegion(0, ArenaDimensionManager.anchorForSlot(0), 256, 128).bounds());
    }

    /**
     * Ticks up to the next tick count that is a multiple of the argument, then runs one arena
     * pass. At tick 37 with 20 it ticks 3 to reach 40, and at tick 40 it ticks a full 20, so it
     * never ticks zero.
     */
    private void tickTo(int multiple) {
        world.tick(multiple - world.server.getTickCount() % multiple);
        ArenaManager.tick(world.server);
    }

    /**
     * One entry binds Alice to her own Brock instance, whose id is the trainer id, @ and her UUID,
     * and records the block above the entry as her origin. It puts her in adventure mode in the
     * rock level on a built arena with Brock spawned, and it already creates her Misty instance.
     * Stepping on the entry again returns her to the same instance without spawning a second
     * trainer.
     */
    @Test
    void entryBindsBuildsTheArenaTeleportsSummonsAndReturnsToTheBoundInstance() throws Exception {
        stepOnEntry();
        ArenaPlayerBinding binding = data().getBinding(alice.getUUID());
        assertEquals("crgwt_kanto_brock@" + alice.getUUID(), binding.instanceId());
        assertEquals(ENTRY.above(), binding.originPos());
        assertEquals(rock(), alice.serverLevel());
        assertEquals(GameType.ADVENTURE, alice.gameMode.getGameModeForPlayer());
        assertTrue(rock().getBlockState(ArenaDimensionManager.anchorForSlot(0).below()).is(Blocks.SEA_LANTERN));
        assertEquals("crgwt_kanto_brock", trainersInSlot0().get(0).getTrainerId());
        assertEquals("Entered the arena of Brock.", TestWorld.lastText(alice));
        assertNotNull(data().getInstance("crgwt_kanto_misty@" + alice.getUUID()));

        alice.teleportTo(hub, 0, 80, 0, 0, 0);
        stepOnEntry();
        assertEquals(rock(), alice.serverLevel());
        assertEquals(1, trainersInSlot0().size());
    }

    /**
     * After /arenaleave Alice stands on the origin, which is on top of the entry block, yet
     * stepping there does nothing. Only after a manager tick has seen her off the block does the
     * entry work again.
     */
    @Test
    void leavingReturnsToTheOriginAndDisarmsTheEntryUntilSteppedOff() throws Exception {
        stepOnEntry();
        Thread.sleep(1600);
        world.run(alice, "/arenaleave");
        assertEquals(hub, alice.serverLevel());
        assertEquals(ENTRY.above(), alice.blockPosition());
        assertNull(data().getBinding(alice.getUUID()));
        stepOnEntry();
        assertEquals(hub, alice.serverLevel());
        alice.teleportTo(hub, 10, 65, 10, 0, 0);
        ArenaManager.tick(world.server);
        alice.teleportTo(hub, 3.5, 65, 3.5, 0, 0);
        stepOnEntry();
        assertEquals(rock(), alice.serverLevel());
    }

    /**
     * A battle with Brock shows as IN_BATTLE, and once it ends it shows as COMPLETED after the
     * next 20-tick pass; Misty and the water type are then unlocked. Bob spectates Alice's water
     * PvP room and is sent to the overworld, not the hub, when she leaves. The 100-tick pass then
     * deletes the abandoned Brock instance and its trainer, while one PvP record remains.
     */
    @Test
    void trainerStatesRoutingSpectatorsAndCleanupOfEmptyInstances() throws Exception {
        stepOnEntry();
        ArenaInstanceRecord record = data().getInstance("crgwt_kanto_brock@" + alice.getUUID());
        TrainerMob brock = trainersInSlot0().get(0);
        PokemonBattle battle = BattleRegistry.INSTANCE.startBattle(alice, brock);
        tickTo(20);
        assertEquals(ArenaInstanceState.IN_BATTLE, record.state());
        BattleRegistry.INSTANCE.endBattle(battle, alice, brock, false);
        tickTo(20);
        assertEquals(ArenaInstanceState.COMPLETED, record.state());
        assertEquals("crgwt_kanto_misty", ArenaRoutingService.resolveNextTrainerId(alice).orElseThrow());
        assertEquals(List.of(ArenaType.ROCK, ArenaType.WATER), List.copyOf(ArenaRoutingService.resolveUnlockedArenaTypes(alice)));

        Thread.sleep(1600);
        world.run(alice, "/arenaleave");
        ArenaManager.joinPlayerVsPlayerArena(alice, "WATER");
        ServerPlayer bob = world.join("Bob");
        ArenaManager.spectateArena(bob, data().getBinding(alice.getUUID()).instanceId());
        assertEquals(ArenaDimensionManager.getLevel(world.server, ArenaType.WATER), bob.serverLevel());
        ArenaManager.leaveArena(alice);
        assertNull(data().getSpectatorBinding(bob.getUUID()));
        assertEquals(world.server.overworld(), bob.serverLevel());

        tickTo(100);
        assertNull(data().getInstance(record.instanceId()));
        assertTrue(brock.isRemoved());
        assertEquals(1, data().getInstances().stream().filter(r -> r.mode() == ArenaInstanceMode.PVP).count());
    }

    /**
     * PacketDistributor.localPlayer makes client-to-server sends come from Alice. A JOIN is
     * ignored until /arenapvp has opened the GUI, works once after that, and is ignored again
     * after she leaves. Joining WATER fails here, since Brock is not beaten in this test.
     */
    @Test
    void pvpJoinNeedsTheGuiAuthorizationOnceAndAnUnlockedType() {
        PacketDistributor.localPlayer = alice;
        CRCorePayloads.ArenaPvpActionC2S join = new CRCorePayloads.ArenaPvpActionC2S(CRCorePayloads.ArenaPvpAction.JOIN, "ROCK");
        WalletNet.sendToServer(join);
        assertNull(data().getBinding(alice.getUUID()));
        world.run(alice, "/arenapvp");
        WalletNet.sendToServer(join);
        assertEquals(rock(), alice.serverLevel());
        ArenaManager.leaveArena(alice);
        WalletNet.sendToServer(join);
        assertNull(data().getBinding(alice.getUUID()));
        assertFalse(ArenaManager.joinPlayerVsPlayerArena(alice, "WATER"));
    }

    /**
     * Alice's trainer instance and Bob's PvP room make two active instances, and Bob's room is
     * described last.
     */
    @Test
    void debugReportKeepInventoryAndVoidRescue() throws Exception {
        stepOnEntry();
        ServerPlayer bob = world.join("Bob");
        world.server.getPlayerList().op(bob.getGameProfile());
        ArenaManager.joinPlayerVsPlayerArena(bob, "ROCK");
        world.run(bob, "/arena debug");
        List<String> report = TestWorld.texts(bob);
        // The count line is third from last, with one line per instance after it.
        assertEquals("Active instances: 2", report.get(report.size() - 3));
        assertTrue(report.get(report.size() - 1).startsWith("#1 | type=Rock | mode=PVP | room=1 | state=PvP In Progress | players=[Bob]"));

        // In an arena the drop event is cancelled and the 3 apples go back into Alice's inventory.
        LivingDropsEvent drops = new LivingDropsEvent(alice, new ArrayList<>(List.of(new ItemEntity(rock(), 0, 100, 0, new ItemStack(Items.APPLE, 3)))));
        ArenaKeepInventoryNeoForge.onLivingDrops(drops);
        assertTrue(drops.isCanceled());
        assertEquals(3, alice.getInventory().countItem(Items.APPLE));
        List<ItemEntity> more = new ArrayList<>(); // 36 full stacks on top of the 3 apples: 3 apples do not fit
        for (int i = 0; i < 36; i++) more.add(new ItemEntity(rock(), 0, 100, 0, new ItemStack(Items.APPLE, 64)));
        drops = new LivingDropsEvent(alice, more);
        ArenaKeepInventoryNeoForge.onLivingDrops(drops);
        // Whatever fits is moved into the inventory and taken off the drop list; the event stays
        // uncancelled so that the remaining stack of 3 still drops.
        assertFalse(drops.isCanceled());
        assertEquals(List.of(3), more.stream().map(drop -> drop.getItem().getCount()).toList());

        // Being at y 20 in the rock level counts as falling out: the next arena pass sends her to
        // the hub spawn raised by 5 and removes her binding.
        alice.teleportTo(rock(), 0.5, 20, 0.5, 0, 0);
        world.tick(1);
        ArenaManager.tick(world.server);
        assertEquals(hub, alice.serverLevel());
        assertEquals(RealmsWorldManager.DEFAULT_SPAWN.getY() + 5, alice.getY());
        assertNull(data().getBinding(alice.getUUID()));
        // Outside an arena, drops are left to the game.
        LivingDropsEvent hubDrops = new LivingDropsEvent(alice, List.of());
        ArenaKeepInventoryNeoForge.onLivingDrops(hubDrops);
        assertFalse(hubDrops.isCanceled());
    }
}
