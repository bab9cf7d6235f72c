// Stand-in for Minecraft's LevelChunk: only marks a 16x16 column as loaded.
package net.minecraft.world.level.chunk;

public record LevelChunk(int x, int z) {
}
