// Stand-in for Minecraft's LivingEntity: the effects on it.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private final Map<MobEffect, MobEffectInstance> effects = new HashMap<>();

    protected LivingEntity(Level level) {
        super(level);
    }

    public boolean addEffect(MobEffectInstance effect) {
        // Replaces any effect of the same kind and always returns true; the game merges it with
        // the current one and may refuse it.
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean hasEffect(MobEffect effect) {
        return effects.containsKey(effect);
    }
}
