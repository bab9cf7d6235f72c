// Stand-in for NeoForge's LivingDropsEvent: posted when a dying entity would drop its items; cancelling keeps them from dropping.
package net.neoforged.neoforge.event.entity.living;

import java.util.Collection;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingDropsEvent extends LivingEvent implements ICancellableEvent {
    private final Collection<ItemEntity> drops;

    public LivingDropsEvent(LivingEntity entity, Collection<ItemEntity> drops) {
        super(entity);
        this.drops = drops;
    }

    public Collection<ItemEntity> getDrops() {
        return drops;
    }
}
