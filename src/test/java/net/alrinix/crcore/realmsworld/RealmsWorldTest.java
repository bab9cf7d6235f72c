/*
 * Tests the hub world on a test server with the realms dimension created. It covers applying the
 * bundled region template under the island marker, arena readiness after start, the fall from the
 * hub, the safe zone and /hub, and the removal of tracked package entities. The protection check
 * runs the right-click event handler and three mixin handlers on the same click and requires one
 * shared answer. Ops and the crop-harvest setting change that answer. Config values are changed in
 * place through server() and stay set for later steps.
 */
package net.alrinix.crcore.realmsworld;

import static net.alrinix.crcore.config.CRCoreServerConfigManager.server;
import static net.alrinix.crcore.realmsworld.RealmsWorldManager.*;
import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import java.util.*;
import net.alrinix.crcore.TestWorld;
import net.alrinix.crcore.command.HubCommand;
import net.alrinix.crcore.neoforge.event.*;
import net.alrinix.crcore.neoforge.mixin.*;
import net.alrinix.crcore.neoforge.realmsworld.RealmsDimensionTemplateApplierNeoForge;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.server.level.*;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.*;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent.*;
import net.neoforged.neoforge.event.level.BlockEvent.BreakEvent;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

class RealmsWorldTest {
    @TempDir Path dir;
    TestWorld w;
    ServerLevel hub;
    ServerPlayer alice;

    @BeforeEach
    void setUp() {
        w = new TestWorld(dir);
        hub = w.server.createLevel(REALMS_WORLD_KEY);
        alice = w.join("Alice");
    }

    @Test
    void templateAndReadiness() throws Exception {
        Path marker = islandMarker(w.server), region = marker.resolveSibling("region/r.0.0.mca");
        // Each case holds the marker to write, whether replacing is allowed, and the region text
        // expected after applying. With marker 6 the region is kept even when replacing is
        // allowed. With marker 5 it is kept while replacing is off and replaced when it is on. The
        // first case writes nothing because no region exists yet.
        for (String c : List.of("- 1 ", "6 1 x", "5 0 x", "5 1 ")) { // marker, may replace, region after
            if (Files.exists(region)) {
                // The region is filled with "x" so a kept region can be told apart from a newly
                // written one, whose text here is empty.
                Files.writeString(region, "x");
                Files.writeString(marker, c.substring(0, 1));
            }
            // The case's third character sets realms_world_replace_existing_island.
            server().realms_world_replace_existing_island = c.charAt(2) == '1';
            RealmsDimensionTemplateApplierNeoForge.applyBundledTemplate(w.server);
            assertEquals(c.substring(4), Files.readString(region));
        }
        assertEquals("6", Files.readString(marker));
        // Readiness comes only after onServerStarted runs.
        assertFalse(isArenaSystemReady(w.server));
        onServerStarted(w.server); // the NPC and decoration states hold no records
        assertTrue(isArenaSystemReady(w.server));
    }

    @Test
    void fallHubSafeZoneAndPackages() {
        // Falling to y −65 in the hub must land Alice at y 71 on top of this chest at y 70,
        // outside the safe zone. She gets slow falling only when that setting is on.
        w.server.overworld().setBlock(new BlockPos(7, 70, 7), Blocks.CHEST.defaultBlockState(), 3);
        for (boolean slow : new boolean[] {false, true}) {
            server().realms_world_overworld_exit_slow_falling = slow;
            alice.teleportTo(hub, 7, -65, 7, 0, 0);
            tick(w.server);
            assertEquals(List.of(71.0, slow, false), List.of(alice.getY(), alice.hasEffect(MobEffects.SLOW_FALLING), safe()));
        }
        HubCommand.register(w.server.getCommands().getDispatcher());
        w.run(alice, "/hub");
        // After /hub, damage to Alice is cancelled again.
        assertTrue(safe());
        Entity box = new Entity(hub) { };
        hub.addFreshEntity(box);
        // A tracked entity is still there after 5999 ticks and is removed after one more. Tracking
        // it a second time therefore does not restart the count.
        for (int ticks : new int[] {5999, 1}) {
            trackCreatePackageEntity(box);
            w.tick(ticks);
            tick(w.server);
            assertEquals(ticks == 1, box.isRemoved());
        }
    }

    private boolean safe() {
        // Runs only the safe-zone damage listener and reports whether it cancelled the event.
        var damage = new LivingIncomingDamageEvent(alice);
        RealmsWorldSafeZoneNeoForge.onLivingIncomingDamage(damage);
        return damage.isCanceled();
    }

    @Test
    void guardsAndMixinsAnswerAlike() throws Exception {
        var door = new BlockPos(1, 65, 1);
        hub.setBlock(door, Blocks.OAK_DOOR.defaultBlockState(), 3);
        hub.setBlock(door.above(), Blocks.CHEST.defaultBlockState(), 3);
        hub.setBlock(door.below(), new CropBlock(Block.Properties.of()).defaultBlockState(), 3);
        var op = w.join("Op");
        w.server.getPlayerList().op(op.getGameProfile());
        for (var p : List.of(alice, op)) p.teleportTo(hub, 0, 65, 0, 0, 0);
        // Alice may use the door but not the chest, and the op may use the chest but not the young
        // crop. Alice is refused the crop even at age 7 until crop harvest is allowed.
        check(alice, door, false);
        check(alice, door.above(), true);
        check(op, door.above(), false);
        check(op, door.below(), true);
        hub.setBlock(door.below(), hub.getBlockState(door.below()).withPropertyValue("age", "7"), 3);
        check(alice, door.below(), true);
        server().realms_world_allow_crop_harvest = true;
        check(alice, door.below(), false);
        // Breaking, hitting blocks and attacking are refused there too, except to an op.
        for (var p : List.of(alice, op)) {
            var broken = new BreakEvent(p);
            var hit = new LeftClickBlock(p);
            var attack = new AttackEntityEvent(p);
            RealmsWorldProtectionNeoForge.onBreakBlock(broken);
            RealmsWorldProtectionNeoForge.onLeftClickBlock(hit);
            RealmsWorldProtectionNeoForge.onAttackEntity(attack);
            // The three listeners cancel Alice's events and leave the op's alone.
            assertEquals(Collections.nCopies(3, p == alice), List.of(broken.isCanceled(), hit.isCanceled(), attack.isCanceled()));
        }
    }

    // The event handler and the three block/packet mixin handlers give the same answer.
    private void check(ServerPlayer p, BlockPos pos, boolean refused) throws Exception {
        var event = new RightClickBlock(p, MAIN_HAND, pos);
        RealmsWorldProtectionNeoForge.onRightClickBlock(event);
        var hit = new BlockHitResult(pos);
        // The packet handler reads the player from a field, so it is set on the anonymous subclass
        // before the call.
        var packets = new ServerGamePacketListenerImplMixin() { };
        packets.player = p;
        // Each of the four answers must match, with the event's cancel flag standing for the event
        // handler.
        assertEquals(List.of(refused, refused, refused, refused), List.of(event.isCanceled(),
                refused(new BlockStateBaseMixin() { }, hub, p, hit),
                refused(new ServerPlayerGameModeMixin() { }, p, hub, ItemStack.EMPTY, MAIN_HAND, hit),
                refused(packets, new ServerboundUseItemOnPacket(MAIN_HAND, hit))));
    }

    private static boolean refused(Object mixin, Object... args) throws Exception {
        var ci = new CallbackInfoReturnable<>();
        // The callback is appended last to match the handlers' parameter lists.
        var all = Arrays.copyOf(args, args.length + 1);
        all[args.length] = ci;
        for (var m : mixin.getClass().getSuperclass().getDeclaredMethods()) {
            // A handler is picked by its parameter count and by its first parameter accepting the
            // first argument. Every match runs on the same callback.
            if (m.getParameterCount() == all.length && m.getParameterTypes()[0].isInstance(args[0])) {
                m.setAccessible(true);
                m.invoke(mixin, all);
            }
        }
        // Refused means cancelled with either no return value set or FAIL.
        return ci.isCancelled() && (ci.getReturnValue() == null || ci.getReturnValue() == InteractionResult.FAIL);
    }
}
