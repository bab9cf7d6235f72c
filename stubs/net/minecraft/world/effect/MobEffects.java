// Stand-in for Minecraft's MobEffects: the status effects the mod gives.
package net.minecraft.world.effect;

public final class MobEffects {
    public static final MobEffect SLOW_FALLING = new MobEffect();

    private MobEffects() {
    }
}
