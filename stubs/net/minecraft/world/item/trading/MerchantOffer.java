// Stand-in for Minecraft's MerchantOffer: one trade a merchant offers (mods subclass it, so it is not final).
package net.minecraft.world.item.trading;

public class MerchantOffer {
}
