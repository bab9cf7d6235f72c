// Stand-in for Minecraft's ServerPlayerGameMode: the player's current game mode.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    private GameType gameMode = GameType.SURVIVAL;

    public GameType getGameModeForPlayer() {
        return gameMode;
    }

    public boolean changeGameModeForPlayer(GameType gameMode) {
        if (this.gameMode == gameMode) return false;
        // Only stores the mode; the game also updates the player's abilities and tells the
        // clients.
        this.gameMode = gameMode;
        return true;
    }
}
