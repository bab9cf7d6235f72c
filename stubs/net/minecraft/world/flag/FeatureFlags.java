// Stand-in for Minecraft's FeatureFlags: the vanilla feature set.
package net.minecraft.world.flag;

public final class FeatureFlags {
    public static final FeatureFlagSet VANILLA_SET = new FeatureFlagSet();

    private FeatureFlags() {
    }
}
