// Stand-in for NeoForge's LivingIncomingDamageEvent: a living entity is about to take damage; cancelling prevents it.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingIncomingDamageEvent extends LivingEvent implements ICancellableEvent {
    public LivingIncomingDamageEvent(LivingEntity entity) {
        super(entity);
    }
}
