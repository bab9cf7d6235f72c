// Stand-in for Cobblemon's NPCEntity: an NPC of a data-driven NPC class that may or may not be moved (real chain: PathfinderMob).
package com.cobblemon.mod.common.entity.npc;

import com.cobblemon.mod.common.api.npc.NPCClass;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class NPCEntity extends PathfinderMob {
    private boolean movable = true;

    public NPCEntity(Level level) {
        super(level);
    }

    public void setNpc(NPCClass npc) {
    }

    public boolean isMovable() {
        return movable;
    }

    public void setMovable(boolean movable) {
        this.movable = movable;
    }
}
