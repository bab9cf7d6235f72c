// Stand-in for Minecraft's MobEffectInstance: an effect given for a number of ticks.
package net.minecraft.world.effect;

public record MobEffectInstance(MobEffect getEffect, int getDuration) {
}
