// Stand-in for NeoForge's PacketDistributor: no real network; a payload is written and read back through its
// own STREAM_CODEC and handed to the handler registered for its type on the other side, in this process.
package net.neoforged.neoforge.network;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class PacketDistributor {
    private record Registration<T>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }

    private static final Map<ResourceLocation, Registration<?>> TO_CLIENT = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, Registration<?>> TO_SERVER = new ConcurrentHashMap<>();
    /** The player whose client this process plays: the only one whose payloads reach the client, the sender of sendToServer. */
    public static volatile ServerPlayer localPlayer;

    private PacketDistributor() {
    }

    public static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toClient) {
        (toClient ? TO_CLIENT : TO_SERVER).put(type.id(), new Registration<>(codec, handler));
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        player.getServer().print("[to " + player.getGameProfile().getName() + "] payload " + payload);
        // Payloads for any other player are only printed, never encoded, decoded or handled.
        if (player == localPlayer) deliver(TO_CLIENT, payload, player);
    }

    public static void sendToServer(CustomPacketPayload payload) {
        if (localPlayer == null) throw new IllegalStateException("No client player to send " + payload.type().id());
        deliver(TO_SERVER, payload, localPlayer);
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(Map<ResourceLocation, Registration<?>> side, CustomPacketPayload payload, Player player) {
        Registration<T> registration = (Registration<T>) side.get(payload.type().id());
        if (registration == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        registration.codec().encode(buffer, (T) payload);
        T received = registration.codec().decode(buffer);
        registration.handler().handle(received, new IPayloadContext() {
            @Override
            public Player player() {
                return player;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                // Runs the task at once on the calling thread, not later on the main thread as
                // NeoForge does.
                task.run();
                return CompletableFuture.completedFuture(null);
            }
        });
    }
}
