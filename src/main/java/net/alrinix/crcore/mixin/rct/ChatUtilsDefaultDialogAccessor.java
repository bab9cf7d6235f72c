/*
 * Exposes the static defaultDialog map of the RCT mod's ChatUtils, keyed by dialog context.
 */
package net.alrinix.crcore.mixin.rct;

import com.gitlab.srcmc.rctapi.api.util.Text;

import java.util.Map;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Accessor;

@Pseudo
@Mixin(targets = "com.gitlab.srcmc.rctmod.api.utils.ChatUtils", remap = false)
public interface ChatUtilsDefaultDialogAccessor {

    @Accessor("defaultDialog")
    static Map<String, Text[]> crcore$getDefaultDialog() {
        // Mixin replaces this body, so reaching it means the accessor was not applied.
        throw new AssertionError();
    }
}
