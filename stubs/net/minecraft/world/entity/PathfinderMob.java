// Stand-in for Minecraft's PathfinderMob: a mob that walks.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class PathfinderMob extends Mob {
    protected PathfinderMob(Level level) {
        super(level);
    }
}
