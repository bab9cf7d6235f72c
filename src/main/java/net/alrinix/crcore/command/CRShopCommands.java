/*
 * Registers /shop for all players: with no arguments it calls ShopServerLogic.open, and buy and
 * sell share one argument chain built by trade, differing only in which ShopServerLogic method
 * receives the player, offer and count. The shop method's return value becomes the command result.
 */
package net.alrinix.crcore.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.alrinix.crcore.shop.ShopServerLogic;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;

/** /shop lists the offers and opens a session; /shop buy|sell <offer> <count> trade within it. */
public final class CRShopCommands {
    /** At most a full inventory (36 stacks of 64) per trade. */
    private static final int MAX_COUNT = 36 * 64;

    private CRShopCommands() {
    }

    /**
     * The shape shared by ShopServerLogic::buy and ::sell, so one builder serves both subcommands.
     */
    private interface Trade {
        int run(ServerPlayer player, int offer, int count);
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("shop")
                .executes(ctx -> ShopServerLogic.open(ctx.getSource().getPlayerOrException()))
                .then(trade("buy", ShopServerLogic::buy))
                .then(trade("sell", ShopServerLogic::sell)));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> trade(String name, Trade trade) {
        return Commands.literal(name)
                .then(Commands.argument("offer", IntegerArgumentType.integer(1))
                        .then(Commands.argument("count", IntegerArgumentType.integer(1, MAX_COUNT))
                                .executes(ctx -> trade.run(ctx.getSource().getPlayerOrException(),
                                        IntegerArgumentType.getInteger(ctx, "offer"),
                                        IntegerArgumentType.getInteger(ctx, "count")))));
    }
}
