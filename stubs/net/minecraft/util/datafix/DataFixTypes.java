// Stand-in for Minecraft's DataFixTypes: kinds of data that the game upgrades between versions (no fixing done here).
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL
}
