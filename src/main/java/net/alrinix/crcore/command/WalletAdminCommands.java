/*
 * Registers the /walletadmin command tree, limited to permission level 2, for granting, setting,
 * deducting, zeroing and viewing player balances in the two currency types. Each changing branch
 * resolves a currency word through parseCurrency. When the source is not a player, the change is
 * applied to every target at once. When the source is a player, a prompt is built with
 * ConfirmService and the WalletService calls are put off to the callback attached to that prompt.
 * The view branch reads both balances directly and needs a player source.
 */
package net.alrinix.crcore.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Collection;
import java.util.List;

import net.alrinix.crcore.currency.CurrencyType;
import net.alrinix.crcore.currency.WalletService;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class WalletAdminCommands {
	private WalletAdminCommands() {}

	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		dispatcher.register(
				Commands.literal("walletadmin")
						.requires(s -> s.hasPermission(2))

						// /walletadmin give <targets> <currency> <amount>
						.then(Commands.literal("give")
								.then(Commands.argument("targets", EntityArgument.players())
										.then(Commands.argument("currency", StringArgumentType.word())
												.suggests(suggestCurrencies())
												.then(Commands.argument("amount", LongArgumentType.longArg(0))
														.executes(ctx -> {
															// getPlayer() yields null for sources that are not
															// players, such as the server console or a command
															// block; that null selects the immediate path below
															// instead of a confirmation prompt.
															ServerPlayer admin = ctx.getSource().getPlayer();
															CurrencyType type = parseCurrency(StringArgumentType.getString(ctx, "currency"));
															Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "targets");
															long amount = LongArgumentType.getLong(ctx, "amount");
															// An unrecognised currency word ends the command
															// with result 0 and sends no message. The targets
															// are resolved before this check, so a selector
															// matching no players throws first.
															if (type == null) return 0;
															if (admin == null) {
																// Immediate path: each target is credited at once,
																// and the feedback is broadcast to operators because
																// of the true flag of sendSuccess.
																for (ServerPlayer target : targets) WalletService.add(target, type, amount);
																ctx.getSource().sendSuccess(() -> Component.translatable("crcore.walletadmin.done.give", targets.size(), amount), true);
																return 1;
															}
															// A player source gets a prompt instead; the id
															// returned here is passed to attachConfirm to tie
															// the action to this prompt.
															String confirmId = ConfirmService.open(admin,
																	Component.translatable("crcore.walletadmin.confirm.give.title").withStyle(s -> s.withBold(true)),
																	Component.translatable("crcore.walletadmin.confirm.currency", Component.translatable(currencyNameKey(type)).withStyle(ChatFormatting.GOLD)),
																	Component.translatable("crcore.walletadmin.confirm.targets", targets.size()),
																	Component.translatable("crcore.walletadmin.confirm.amount", amount)
															);
															// Nothing changes until this callback runs. It
															// captures the targets collection and amount
															// resolved now, so a later confirmation applies to
															// those same player objects. It reports back only to
															// the admin rather than broadcasting.
															ConfirmService.attachConfirm(admin, confirmId, () -> {
																for (ServerPlayer target : targets) WalletService.add(target, type, amount);
																admin.sendSystemMessage(Component.translatable("crcore.walletadmin.done.give", targets.size(), amount));
															});
															return 1;
														})
												)
										)
								)
						)

						// /walletadmin set <targets> <currency> <amount>
						.then(Commands.literal("set")
								.then(Commands.argument("targets", EntityArgument.players())
										.then(Commands.argument("currency", StringArgumentType.word())
												.suggests(suggestCurrencies())
												.then(Commands.argument("amount", LongArgumentType.longArg(0))
														.executes(ctx -> {
															ServerPlayer admin = ctx.getSource().getPlayer();
															CurrencyType type = parseCurrency(StringArgumentType.getString(ctx, "currency"));
															Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "targets");
															long amount = LongArgumentType.getLong(ctx, "amount");
															if (type == null) return 0;
															if (admin == null) {
																// set replaces each balance with amount instead of
																// adding to it; amount is at least 0 because of
																// longArg(0).
																for (ServerPlayer target : targets) WalletService.set(target, type, amount);
																ctx.getSource().sendSuccess(() -> Component.translatable("crcore.walletadmin.done.set", targets.size(), amount), true);
																return 1;
															}
															String confirmId = ConfirmService.open(admin,
																	Component.translatable("crcore.walletadmin.confirm.set.title").withStyle(s -> s.withBold(true)),
																	Component.translatable("crcore.walletadmin.confirm.currency", Component.translatable(currencyNameKey(type)).withStyle(ChatFormatting.GOLD)),
																	Component.translatable("crcore.walletadmin.confirm.targets", targets.size()),
																	Component.translatable("crcore.walletadmin.confirm.amount", amount)
															);
															ConfirmService.attachConfirm(admin, confirmId, () -> {
																// Same deferral as give: the balances are only
																// overwritten if the prompt's confirm action fires.
																for (ServerPlayer target : targets) WalletService.set(target, type, amount);
																admin.sendSystemMessage(Component.translatable("crcore.walletadmin.done.set", targets.size(), amount));
															});
															return 1;
														})
												)
										)
								)
						)

						// /walletadmin take <targets> <currency> <amount>
						.then(Commands.literal("take")
								.then(Commands.argument("targets", EntityArgument.players())
										.then(Commands.argument("currency", StringArgumentType.word())
												.suggests(suggestCurrencies())
												.then(Commands.argument("amount", LongArgumentType.longArg(0))
														.executes(ctx -> {
															ServerPlayer admin = ctx.getSource().getPlayer();
															CurrencyType type = parseCurrency(StringArgumentType.getString(ctx, "currency"));
															Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "targets");
															long amount = LongArgumentType.getLong(ctx, "amount");
															if (type == null) return 0;
															if (admin == null) {
																// take reuses add with the negated amount; because
																// amount is at least 0, the negation cannot
																// overflow. For example, amount 50 becomes
																// add(target, type, -50), while the message still
																// shows 50. Any lower bound on the balance is left
																// to WalletService.
																for (ServerPlayer target : targets) WalletService.add(target, type, -amount);
																ctx.getSource().sendSuccess(() -> Component.translatable("crcore.walletadmin.done.take", targets.size(), amount), true);
																return 1;
															}
															String confirmId = ConfirmService.open(admin,
																	Component.translatable("crcore.walletadmin.confirm.take.title").withStyle(s -> s.withBold(true)),
																	Component.translatable("crcore.walletadmin.confirm.currency", Component.translatable(currencyNameKey(type)).withStyle(ChatFormatting.GOLD)),
																	Component.translatable("crcore.walletadmin.confirm.targets", targets.size()),
																	Component.translatable("crcore.walletadmin.confirm.amount", amount)
															);
															ConfirmService.attachConfirm(admin, confirmId, () -> {
																for (ServerPlayer target : targets) WalletService.add(target, type, -amount);
																admin.sendSystemMessage(Component.translatable("crcore.walletadmin.done.take", targets.size(), amount));
															});
															return 1;
														})
												)
										)
								)
						)

						// /walletadmin reset <currency> <targets>
						.then(Commands.literal("reset")
								.then(Commands.argument("currency", StringArgumentType.word())
										.then(Commands.argument("targets", EntityArgument.players())
												.executes(ctx -> {
													// Unlike the other changing branches, reset takes
													// the currency before the targets, has no suggestion
													// provider for the currency word, and needs no
													// amount: it sets each balance to 0.
													ServerPlayer admin = ctx.getSource().getPlayer();
													CurrencyType type = parseCurrency(StringArgumentType.getString(ctx, "currency"));
													Collection<ServerPlayer> targets = EntityArgument.getPlayers(ctx, "targets");
													if (type == null) return 0;
													if (admin == null) {
														for (ServerPlayer target : targets) WalletService.set(target, type, 0L);
														ctx.getSource().sendSuccess(() -> Component.translatable("crcore.walletadmin.done.reset", targets.size()), true);
														return 1;
													}
													// The prompt leaves out the amount line, since the
													// new value is always 0.
													String confirmId = ConfirmService.open(admin,
															Component.translatable("crcore.walletadmin.confirm.reset.title").withStyle(s -> s.withBold(true)),
															Component.translatable("crcore.walletadmin.confirm.currency", Component.translatable(currencyNameKey(type)).withStyle(ChatFormatting.GOLD)),
															Component.translatable("crcore.walletadmin.confirm.targets", targets.size())
													);
													ConfirmService.attachConfirm(admin, confirmId, () -> {
														for (ServerPlayer target : targets) WalletService.set(target, type, 0L);
														admin.sendSystemMessage(Component.translatable("crcore.walletadmin.done.reset", targets.size()));
													});
													return 1;
												})
										)
								)
						)

						// /walletadmin view <player>
						.then(Commands.literal("view")
								.then(Commands.argument("player", EntityArgument.player())
										.executes(ctx -> {
											// getPlayerOrException throws a command failure for
											// sources that are not players, so unlike the other
											// branches, view cannot run from the console.
											ServerPlayer admin = ctx.getSource().getPlayerOrException();
											ServerPlayer target = EntityArgument.getPlayer(ctx, "player");

											// Both currencies are always shown, and the output
											// goes only to the admin's own chat.
											long realmsBalance = WalletService.get(target, CurrencyType.REALMS);
											long corruptedBalance = WalletService.get(target, CurrencyType.CORRUPTED);

											admin.sendSystemMessage(
													Component.translatable("crcore.walletadmin.view.title", target.getGameProfile().getName()).withStyle(s -> s.withBold(true))
											);
											admin.sendSystemMessage(Component.translatable("crcore.walletadmin.view.realms", realmsBalance));
											admin.sendSystemMessage(Component.translatable("crcore.walletadmin.view.corrupted", corruptedBalance));

											return 1;
										})
								)
						)
		);
	}
	/**
	 * Offers only the two long names; the shorter aliases accepted by parseCurrency still work
	 * when typed but are not suggested.
	 */
	private static SuggestionProvider<CommandSourceStack> suggestCurrencies() {
		return (ctx, builder) -> SharedSuggestionProvider.suggest(List.of(
				"realms_coin",
				"corrupted_realms_coin"
		), builder);
	}

	/**
	 * Maps a word to a currency type, ignoring case. For example, "Realms" or "COINS" give REALMS
	 * and "corrupted_coin" gives CORRUPTED. Null or any other word gives null, which the command
	 * branches turn into result 0.
	 */
	static CurrencyType parseCurrency(String raw) {
		if (raw == null) return null;
		if (raw.equalsIgnoreCase("coins")) return CurrencyType.REALMS;
		if (raw.equalsIgnoreCase("realms")) return CurrencyType.REALMS;
		if (raw.equalsIgnoreCase("realms_coin")) return CurrencyType.REALMS;
		if (raw.equalsIgnoreCase("corrupted")) return CurrencyType.CORRUPTED;
		if (raw.equalsIgnoreCase("corrupted_coin")) return CurrencyType.CORRUPTED;
		if (raw.equalsIgnoreCase("corrupted_realms_coin")) return CurrencyType.CORRUPTED;
		return null;
	}

	/**
	 * Every value other than REALMS, null included, maps to the corrupted name key.
	 */
	public static String currencyNameKey(CurrencyType type) {
		return type == CurrencyType.REALMS ? "crcore.currency.realms" : "crcore.currency.corrupted";
	}
}
