package net.alrinix.crcore.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.*;
import net.alrinix.crcore.TestWorld;
import net.alrinix.crcore.currency.*;
import net.alrinix.crcore.neoforge.network.WalletNetNeoForge;
import net.alrinix.crcore.network.CRCorePayloads.*;
import net.alrinix.crcore.network.WalletPayloads.*;
import net.alrinix.crcore.platform.CRCoreClientHooks;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PayloadsTest {
    @TempDir Path dir;

    /** Each payload through its own STREAM_CODEC: the same value back, and every byte read. */
    @SuppressWarnings("unchecked")
    private static void roundTrip(Object... payloads) throws Exception {
        for (Object payload : payloads) {
            var codec = (StreamCodec<RegistryFriendlyByteBuf, Object>) payload.getClass().getField("STREAM_CODEC").get(null);
            var buf = new RegistryFriendlyByteBuf();
            codec.encode(buf, payload);
            assertEquals(payload, codec.decode(buf));
            assertEquals(0, buf.readableBytes());
        }
    }

    @Test
    void everyPayloadSurvivesItsCodec() throws Exception {
        // Payloads without content write nothing; those with content:
        roundTrip(new WalletSyncS2C(300L, Long.MAX_VALUE), new ArenaPvpStateS2C(List.of(new ArenaPvpEntry("FIGHTING", "Fighting", "Open", "PvP Room 2", 1, 3, true, false),
                        new ArenaPvpEntry("ICE", "Ice", "Completed", "New Room", 0, 0, false, true))),
                new ArenaPvpActionC2S(ArenaPvpAction.JOIN, "WATER"), new ArenaSpectateActionC2S(ArenaSpectateAction.SPECTATE, "pvp:ice:1"),
                new ArenaSpectateStateS2C(List.of(
                        new ArenaSpectateEntry("crgwt_kanto_brock@x", "Brock", "Älice", "Rock", "League Battle", 0, -1, 2))));
    }

    @Test
    void balanceChangeIsSyncedToTheOnlinePlayersClient() {
        var modBus = BusBuilder.builder().build();
        WalletNetNeoForge.initFacade();
        WalletNetNeoForge.register(modBus);
        modBus.post(new RegisterPayloadHandlersEvent());
        List<WalletSyncS2C> received = new ArrayList<>();
        CRCoreClientHooks.set(new CRCoreClientHooks.Impl() {
            @Override
            public void onWalletSync(WalletSyncS2C payload) {
                received.add(payload);
            }
        });
        var player = new TestWorld(dir).join("Alice");
        WalletService.add(player, CurrencyType.CORRUPTED, 4, "test");
        WalletService.add(player, CurrencyType.REALMS, 9, "test");
        assertEquals(List.of(new WalletSyncS2C(0, 4), new WalletSyncS2C(9, 4)), received);
    }
}
