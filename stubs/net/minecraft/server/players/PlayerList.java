// Stand-in for Minecraft's PlayerList: the players online and the operator list.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final Map<UUID, String> ops = new ConcurrentHashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(id)) return player;
        }
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getGameProfile().getName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    /** Puts the player online, in its level. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.level().addFreshEntity(player);
    }

    public void remove(ServerPlayer player) {
        player.closeContainer();
        players.remove(player);
        player.level().removeEntity(player);
    }

    public void op(GameProfile profile) {
        // Only records id and name; the game also stores a permission level and resends it to the
        // player if online.
        ops.put(profile.getId(), profile.getName());
    }


    public boolean isOp(GameProfile profile) {
        return ops.containsKey(profile.getId());
    }

    public String[] getOpNames() {
        return ops.values().toArray(new String[0]);
    }

    /** Tells the player's client its operator level, so its command suggestions match (printed by the start). */
    public void sendPlayerPermissionLevel(ServerPlayer player) {
        server.print("[to " + player.getGameProfile().getName() + "] permission level "
                + server.getProfilePermissions(player.getGameProfile()));
    }
}
