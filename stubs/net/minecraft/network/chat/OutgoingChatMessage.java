// Stand-in for Minecraft's OutgoingChatMessage: a chat message on its way to the players who read it.
package net.minecraft.network.chat;

public interface OutgoingChatMessage {
    Component content();

    static OutgoingChatMessage create(PlayerChatMessage message) {
        return message::decoratedContent;
    }
}
