// Stand-in for Minecraft's AbstractVillager: a mob that trades, keeping its offers in a list.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public abstract class AbstractVillager extends PathfinderMob {
    private final MerchantOffers offers = new MerchantOffers();

    protected AbstractVillager(Level level) {
        super(level);
    }

    public MerchantOffers getOffers() {
        return offers;
    }
}
