// Stand-in for NeoForge's LivingExperienceDropEvent: posted when a dying entity would drop experience.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingExperienceDropEvent extends LivingEvent implements ICancellableEvent {
    /**
     * originalExperience is dropped here; NeoForge keeps it for the dropped amount.
     */
    public LivingExperienceDropEvent(LivingEntity entity, int originalExperience) {
        super(entity);
    }
}
