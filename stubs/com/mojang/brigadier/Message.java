// Stand-in for Brigadier's Message: a piece of user-facing text.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
