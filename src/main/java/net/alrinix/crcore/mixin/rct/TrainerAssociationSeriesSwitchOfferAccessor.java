/*
 * Mixes a getter for the seriesId field into the RCT mod's series-switch offer class, so offers
 * can be matched by instanceof and read.
 */
package net.alrinix.crcore.mixin.rct;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Accessor;

@Pseudo
@Mixin(targets = "com.gitlab.srcmc.rctmod.world.entities.TrainerAssociation$SeriesSwitchOffer", remap = false)
public interface TrainerAssociationSeriesSwitchOfferAccessor {

    @Accessor("seriesId")
    String crcore$getSeriesId();
}
