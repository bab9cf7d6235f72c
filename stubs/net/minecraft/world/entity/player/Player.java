// Stand-in for Minecraft's Player: profile, inventory, experience and dropping items.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;
    private int score;

    protected Player(Level level, GameProfile gameProfile) {
        super(level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    // The main hand is the selected hotbar slot, the first here; the stand-in inventory has no off-hand slot.
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getItem(0) : ItemStack.EMPTY;
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    /** Throws the stack into the world at the player's feet. */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        // Spawns with no motion, unlike Minecraft, which throws from just below the eyes.
        ItemEntity entity = new ItemEntity(level(), getX(), getY(), getZ(), stack.copy());
        level().addFreshEntity(entity);
        return entity;
    }
}
