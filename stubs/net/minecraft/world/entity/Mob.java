// Stand-in for Minecraft's Mob: a living entity with AI that may be kept from despawning.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private boolean persistenceRequired;
    private boolean noAi;

    protected Mob(Level level) {
        super(level);
    }

    public void setPersistenceRequired() {
        persistenceRequired = true;
    }

    public boolean isPersistenceRequired() {
        return persistenceRequired;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    public boolean isNoAi() {
        return noAi;
    }
}
