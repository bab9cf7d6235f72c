package net.alrinix.crcore.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.*;
import net.alrinix.crcore.TestWorld;
import net.alrinix.crcore.currency.*;
import net.alrinix.crcore.neoforge.network.WalletNetNeoForge;
import net.alrinix.crcore.network.WalletPayloads.*;
import net.alrinix.crcore.platform.CRCoreClientHooks;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PayloadsTest {
    @TempDir Path dir;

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
        var player = PacketDistributor.localPlayer = new TestWorld(dir).join("Alice");
        WalletService.add(player, CurrencyType.CORRUPTED, 4, "test");
        WalletService.add(player, CurrencyType.REALMS, 9, "test");
        assertEquals(List.of(new WalletSyncS2C(0, 4), new WalletSyncS2C(9, 4)), received);
    }
}
