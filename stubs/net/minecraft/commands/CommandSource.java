// Stand-in for Minecraft's CommandSource: who receives a command's feedback.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    /** Takes no feedback, and tells no operator (an entity that is no player). */
    CommandSource NULL = message -> { };

    void sendSystemMessage(Component message);
}
