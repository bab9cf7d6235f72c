// Stand-in for Minecraft's FeatureFlagSet: the experimental features something needs (none here).
package net.minecraft.world.flag;

public final class FeatureFlagSet {
}
