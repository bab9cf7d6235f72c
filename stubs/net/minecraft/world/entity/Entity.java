// Stand-in for Minecraft's Entity: id, level, position, rotation, tags and removal.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private UUID uuid = UUID.randomUUID();
    private Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    public float fallDistance;
    private boolean removed;
    private boolean invulnerable;
    private final Set<String> tags = new HashSet<>();
    private final RandomSource random = RandomSource.create();
    private Component customName;
    private boolean customNameVisible;

    protected Entity(Level level) {
        this.level = level;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public Set<String> getTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    public boolean removeTag(String tag) {
        return tags.remove(tag);
    }

    public float getYRot() {
        return yRot;
    }

    /**
     * Stores any value, where the game refuses infinite or NaN angles with a logged warning.
     */
    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public void setYHeadRot(float yHeadRot) {
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /**
     * Marks it removed and takes it out of its level at once; the game records a removal reason
     * and unloads it through a callback.
     */
    public void discard() {
        removed = true;
        if (level != null) level.removeEntity(this);
    }

    public boolean isRemoved() {
        return removed;
    }

    public boolean isAlive() {
        return !removed;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public RandomSource getRandom() {
        return random;
    }

    public MinecraftServer getServer() {
        return level instanceof ServerLevel serverLevel ? serverLevel.getServer() : null;
    }

    public Component getName() {
        // Without a custom name this gives the class's simple name, where the game gives the
        // entity type's translated name.
        return customName != null ? customName : Component.literal(getClass().getSimpleName());
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this instanceof CommandSource source ? source : CommandSource.NULL, position(),
                (ServerLevel) level, 0, getName().getString(), getServer(), this);
    }

    public void setCustomName(Component name) {
        this.customName = name;
    }

    public Component getCustomName() {
        return customName;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }
}
