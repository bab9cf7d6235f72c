/*
 * Filters the offers from the outside, using the accessor interface mixed into the series-switch
 * offer class to find these offers and read their series id.
 */
package net.alrinix.crcore.mixin.rct;

import net.alrinix.crcore.rct.RctSeriesFilter;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffers;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * RCTMod-Serienmenue:
 * Entfernt Serienwechsel-Angebote, deren seriesId nicht in der
 * erlaubten Serienliste steht.
 */
@Pseudo
@Mixin(targets = "com.gitlab.srcmc.rctmod.world.entities.TrainerAssociation", remap = false)
public abstract class TrainerAssociationMixin {

    /**
     * RETURN runs after the method has rebuilt the offers, so the removal is not undone by that
     * rebuild.
     */
    @Inject(method = "updateOffersFor(Lnet/minecraft/world/entity/player/Player;)V", at = @At("RETURN"))
    private void crcore$filterSeriesOffers(Player player, CallbackInfo ci) {
        // The double cast compiles because the mixin is not declared as a villager, and it holds
        // at runtime only because the target class is an AbstractVillager.
        MerchantOffers offers = ((AbstractVillager) (Object) this).getOffers();
        // Only series-switch offers implement the accessor interface, so every other offer type is
        // kept.
        offers.removeIf(offer -> offer instanceof TrainerAssociationSeriesSwitchOfferAccessor accessor
                && !RctSeriesFilter.isAllowedSeries(accessor.crcore$getSeriesId()));
    }
}
