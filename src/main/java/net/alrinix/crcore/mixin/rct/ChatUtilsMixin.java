/*
 * Takes over the RCT mod's trainer reply at its start. It walks the contexts in order and stops at
 * the first one with a dialog entry, using the trainer's own lines or falling back to the mod's
 * default dialog when the trainer has none or an empty array. A random line is sent to the player
 * as chat bound to the trainer, and the original reply is cancelled. If the inputs are null or
 * empty, if the default map is null or empty, or if no context matches, the original method runs
 * unchanged.
 */
package net.alrinix.crcore.mixin.rct;

import com.gitlab.srcmc.rctapi.api.util.Text;
import com.gitlab.srcmc.rctmod.api.RCTMod;
import com.gitlab.srcmc.rctmod.api.data.pack.TrainerMobData;
import com.gitlab.srcmc.rctmod.world.entities.TrainerMob;

import java.util.Map;

import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.OutgoingChatMessage;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.gitlab.srcmc.rctmod.api.utils.ChatUtils", remap = false)
public abstract class ChatUtilsMixin {

    @Inject(
            method = "reply(Lcom/gitlab/srcmc/rctmod/world/entities/TrainerMob;Lnet/minecraft/world/entity/player/Player;[Ljava/lang/String;)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private static void crcore$replyWithDefaultFallback(TrainerMob trainerMob, Player player, String[] contexts, CallbackInfo ci) {
        if (trainerMob == null || player == null || contexts == null || contexts.length == 0) {
            return;
        }

        TrainerMobData trainerData = RCTMod.getInstance().getTrainerManager().getData(trainerMob);
        // Without trainer data, every lookup falls through to the defaults.
        Map<String, Text[]> trainerDialog = trainerData != null ? trainerData.getDialog() : Map.of();
        Map<String, Text[]> defaultDialog = ChatUtilsDefaultDialogAccessor.crcore$getDefaultDialog();

        if (defaultDialog == null || defaultDialog.isEmpty()) {
            return;
        }

        for (String context : contexts) {
            Text[] lines = trainerDialog.get(context);

            if (lines == null || lines.length == 0) {
                lines = defaultDialog.get(context);
            }

            if (lines == null) {
                continue;
            }

            // Only a default entry can be empty here, since an empty trainer array already fell
            // through. Such an entry silences the reply instead of letting the original method
            // run.
            if (lines.length == 0) {
                ci.cancel();
                return;
            }

            sendTrainerChat(trainerMob, player, lines);
            ci.cancel();
            return;
        }
    }

    private static void sendTrainerChat(TrainerMob trainerMob, Player player, Text[] lines) {
        // Masking clears the sign bit so the modulo is never negative: nextInt -7 becomes
        // 2147483641, which is 1 modulo 3, giving index 1.
        Text selected = lines[(player.getRandom().nextInt() & Integer.MAX_VALUE) % lines.length];
        // The signed body is empty and the visible text travels as unsigned content.
        PlayerChatMessage message = PlayerChatMessage.system("").withUnsignedContent(selected.getComponent());

        // Binding ChatType.CHAT to the trainer shows the trainer as the sender.
        player.createCommandSourceStack().sendChatMessage(
                OutgoingChatMessage.create(message),
                false,
                ChatType.bind(ChatType.CHAT, trainerMob)
        );
    }
}
