/*
 * Registers the /wallet and /pay command trees and runs them against WalletService and
 * ConfirmService. /pay checks the currency, the recipient and the balance, then opens a
 * confirmation prompt. The prompt's id is also stored in a PayDraftService draft keyed by the
 * payer, and the callback attached to the prompt later takes that draft and moves the money.
 * /wallet confirm and /wallet cancel pass the typed id on to ConfirmService. Each payer holds only
 * one draft, so a newer /pay makes the earlier prompt's confirmation fail.
 */
package net.alrinix.crcore.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.alrinix.crcore.currency.CurrencyType;
import net.alrinix.crcore.currency.WalletService;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * /wallet shows the caller's balances; /wallet confirm|cancel <id> answers a confirmation prompt;
 * /pay <player> <currency> <amount> drafts a payment that moves only once it is confirmed.
 */
public final class WalletCommands {
    private WalletCommands() {
    }

    /**
     * Bare /wallet shows the caller's balances, and confirm and cancel each need the id word from
     * a prompt. Every handler calls getPlayerOrException, so none of these commands runs from a
     * non-player source.
     */
    public static void registerAll(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext buildContext,
                                   Commands.CommandSelection selection) {
        dispatcher.register(Commands.literal("wallet")
                .executes(ctx -> showBalances(ctx.getSource().getPlayerOrException()))
                .then(Commands.literal("confirm")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .executes(ctx -> answer(ctx, true))))
                .then(Commands.literal("cancel")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .executes(ctx -> answer(ctx, false)))));

        // The amount is parsed as a long of at least 1, so Brigadier rejects zero and negative
        // payments before pay runs. The currency suggestions are only hints: any word is accepted
        // here and is checked inside pay.
        dispatcher.register(Commands.literal("pay")
                .then(Commands.argument("player", EntityArgument.player())
                        .then(Commands.argument("currency", StringArgumentType.word())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                                        List.of("realms_coin", "corrupted_realms_coin"), builder))
                                .then(Commands.argument("amount", LongArgumentType.longArg(1))
                                        .executes(WalletCommands::pay)))));
    }

    private static int showBalances(ServerPlayer player) {
        player.sendSystemMessage(Component.translatable("crcore.wallet.title").withStyle(s -> s.withBold(true)));
        player.sendSystemMessage(Component.translatable("crcore.wallet.realms", WalletService.get(player, CurrencyType.REALMS)));
        player.sendSystemMessage(Component.translatable("crcore.wallet.corrupted", WalletService.get(player, CurrencyType.CORRUPTED)));
        return 1;
    }

    /**
     * Shared by confirm and cancel. A false result from ConfirmService is reported as an unknown
     * prompt and returns 0. A successful confirm prints nothing here and leaves any message to the
     * confirmed action; a cancel prints a grey notice.
     */
    private static int answer(CommandContext<CommandSourceStack> ctx, boolean confirm) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String id = StringArgumentType.getString(ctx, "id");
        boolean found = confirm ? ConfirmService.confirm(player, id) : ConfirmService.cancel(player, id);
        if (!found) {
            ctx.getSource().sendFailure(Component.translatable("crcore.confirm.unknown"));
            return 0;
        }
        if (!confirm) {
            player.sendSystemMessage(Component.translatable("crcore.confirm.cancelled").withStyle(ChatFormatting.GRAY));
        }
        return 1;
    }

    /**
     * The checks run in order: currency, then self-payment, then balance. Each failure sends a
     * message and returns 0 without opening a prompt. The balance check only screens the request,
     * since nothing is reserved and completePayment checks again.
     */
    private static int pay(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer payer = ctx.getSource().getPlayerOrException();
        ServerPlayer recipient = EntityArgument.getPlayer(ctx, "player");
        CurrencyType type = WalletAdminCommands.parseCurrency(StringArgumentType.getString(ctx, "currency"));
        long amount = LongArgumentType.getLong(ctx, "amount");
        if (type == null) {
            ctx.getSource().sendFailure(Component.translatable("crcore.pay.error.currency"));
            return 0;
        }
        if (recipient.getUUID().equals(payer.getUUID())) {
            ctx.getSource().sendFailure(Component.translatable("crcore.pay.error.self"));
            return 0;
        }
        if (WalletService.get(payer, type) < amount) {
            ctx.getSource().sendFailure(Component.translatable("crcore.pay.error.insufficient"));
            return 0;
        }

        // The prompt reuses the wallet admin lines for currency and amount, and only the title and
        // recipient lines are specific to pay.
        Component currencyName = Component.translatable(WalletAdminCommands.currencyNameKey(type)).withStyle(ChatFormatting.GOLD);
        String recipientName = recipient.getGameProfile().getName();
        String confirmId = ConfirmService.open(payer,
                Component.translatable("crcore.pay.confirm.title").withStyle(s -> s.withBold(true)),
                Component.translatable("crcore.pay.confirm.recipient", recipientName),
                Component.translatable("crcore.walletadmin.confirm.currency", currencyName),
                Component.translatable("crcore.walletadmin.confirm.amount", amount));
        // The draft is stored after open returns because it needs the prompt's id. Storing it
        // under the payer replaces any earlier draft.
        PayDraftService.put(payer.getUUID(), new PayDraftService.Draft(recipient.getUUID(), recipientName, type, amount, confirmId));
        // The callback captures this command's recipient player object and the id, and it reads
        // currency and amount from the draft when it runs.
        ConfirmService.attachConfirm(payer, confirmId, () -> completePayment(payer, recipient, confirmId));
        return 1;
    }

    private static void completePayment(ServerPlayer payer, ServerPlayer recipient, String confirmId) {
        // take removes the draft only when the id matches, so a second run with the same id finds
        // nothing.
        PayDraftService.Draft draft = PayDraftService.take(payer.getUUID(), confirmId);
        if (draft == null) {
            // A newer /pay replaced this draft; only the newest one can be confirmed.
            payer.sendSystemMessage(Component.translatable("crcore.confirm.unknown").withStyle(ChatFormatting.RED));
            return;
        }
        // The balance may have changed since the prompt was opened, so it is checked again here.
        if (WalletService.get(payer, draft.currency()) < draft.amount()) {
            payer.sendSystemMessage(Component.translatable("crcore.pay.error.insufficient").withStyle(ChatFormatting.RED));
            return;
        }
        String payerName = payer.getGameProfile().getName();
        // The debit comes first, then the credit. The balance was just checked to cover the
        // amount, so the debit is not clamped at zero. Each side logs its own history entry naming
        // the other player.
        WalletService.add(payer, draft.currency(), -draft.amount(), "pay to " + draft.recipientName());
        WalletService.add(recipient, draft.currency(), draft.amount(), "pay from " + payerName);
        Component currencyName = Component.translatable(WalletAdminCommands.currencyNameKey(draft.currency()));
        payer.sendSystemMessage(Component.translatable("crcore.pay.sent", draft.amount(), currencyName, draft.recipientName()));
        recipient.sendSystemMessage(Component.translatable("crcore.pay.received", draft.amount(), currencyName, payerName));
    }
}
