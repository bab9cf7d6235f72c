package net.alrinix.crcore.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.alrinix.crcore.TestWorld;
import net.alrinix.crcore.currency.CurrencyType;
import net.alrinix.crcore.currency.WalletService;
import net.alrinix.crcore.neoforge.network.WalletNetNeoForge;
import net.alrinix.crcore.platform.CRCoreClientHooks;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PayloadsTest {
    @TempDir
    Path dir;

    private static <T> void roundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T payload) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        codec.encode(buf, payload);
        assertEquals(payload, codec.decode(buf));
        assertEquals(0, buf.readableBytes());
    }

    @Test
    void everyPayloadSurvivesItsCodec() {
        roundTrip(WalletPayloads.WalletSyncS2C.STREAM_CODEC, new WalletPayloads.WalletSyncS2C(300L, Long.MAX_VALUE));
        roundTrip(WalletPayloads.WalletHistoryS2C.STREAM_CODEC, new WalletPayloads.WalletHistoryS2C());
        roundTrip(WalletPayloads.WalletGuiOpenS2C.STREAM_CODEC, new WalletPayloads.WalletGuiOpenS2C());
        roundTrip(WalletPayloads.WalletGuiStateS2C.STREAM_CODEC, new WalletPayloads.WalletGuiStateS2C());
        roundTrip(ShopPayloads.ShopOpenS2C.STREAM_CODEC, new ShopPayloads.ShopOpenS2C());
        roundTrip(ShopPayloads.ShopStateS2C.STREAM_CODEC, new ShopPayloads.ShopStateS2C());
        roundTrip(ShopPayloads.ShopErrorS2C.STREAM_CODEC, new ShopPayloads.ShopErrorS2C());
        roundTrip(ShopPayloads.ShopFeedbackS2C.STREAM_CODEC, new ShopPayloads.ShopFeedbackS2C());
        roundTrip(CRCorePayloads.ArenaPvpOpenS2C.STREAM_CODEC, new CRCorePayloads.ArenaPvpOpenS2C());
        roundTrip(CRCorePayloads.ArenaPvpStateS2C.STREAM_CODEC, new CRCorePayloads.ArenaPvpStateS2C(List.of(
                new CRCorePayloads.ArenaPvpEntry("FIGHTING", "Fighting", "Open", "PvP Room 2", 1, 3, true, false),
                new CRCorePayloads.ArenaPvpEntry("ICE", "Ice", "Completed", "New Room", 0, 0, false, true))));
        roundTrip(CRCorePayloads.ArenaPvpActionC2S.STREAM_CODEC,
                new CRCorePayloads.ArenaPvpActionC2S(CRCorePayloads.ArenaPvpAction.JOIN, "WATER"));
        roundTrip(CRCorePayloads.ArenaSpectateOpenS2C.STREAM_CODEC, new CRCorePayloads.ArenaSpectateOpenS2C());
        roundTrip(CRCorePayloads.ArenaSpectateStateS2C.STREAM_CODEC, new CRCorePayloads.ArenaSpectateStateS2C(List.of(
                new CRCorePayloads.ArenaSpectateEntry("crgwt_kanto_brock@x", "Brock", "Älice", "Rock", "League Battle", 0, -1, 2))));
    }

    @Test
    void balanceChangeIsSyncedToTheOnlinePlayersClient() {
        IEventBus modBus = BusBuilder.builder().build();
        WalletNetNeoForge.initFacade();
        WalletNetNeoForge.register(modBus);
        modBus.post(new RegisterPayloadHandlersEvent());
        List<WalletPayloads.WalletSyncS2C> received = new ArrayList<>();
        CRCoreClientHooks.set(new CRCoreClientHooks.Impl() {
            @Override
            public void onWalletSync(WalletPayloads.WalletSyncS2C payload) {
                received.add(payload);
            }
        });
        try {
            ServerPlayer player = new TestWorld(dir).join("Alice");
            WalletService.add(player, CurrencyType.CORRUPTED, 4, "test");
            WalletService.add(player, CurrencyType.REALMS, 9, "test");
            assertEquals(List.of(new WalletPayloads.WalletSyncS2C(0, 4), new WalletPayloads.WalletSyncS2C(9, 4)), received);
        } finally {
            CRCoreClientHooks.set(null);
        }
    }
}
