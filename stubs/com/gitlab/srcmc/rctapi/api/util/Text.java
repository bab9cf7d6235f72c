// Stand-in for RCT API's Text: a line of trainer dialog, filled with its arguments when shown.
package com.gitlab.srcmc.rctapi.api.util;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class Text {
    private final String text;

    public Text(String text) {
        this.text = text;
    }

    public MutableComponent getComponent(Object... args) {
        return Component.literal(args.length == 0 ? text : String.format(text, args));
    }
}
