// Stand-in for Minecraft's PlayerChatMessage: a chat message's signed text and the unsigned content shown in its place.
package net.minecraft.network.chat;

public record PlayerChatMessage(String signedContent, Component unsignedContent) {
    /** A message from the server itself, with no signature. */
    public static PlayerChatMessage system(String content) {
        return new PlayerChatMessage(content, null);
    }

    public PlayerChatMessage withUnsignedContent(Component content) {
        return new PlayerChatMessage(signedContent, content);
    }

    /** What readers see: the unsigned content when there is one, else the signed text. */
    public Component decoratedContent() {
        return unsignedContent != null ? unsignedContent : Component.literal(signedContent);
    }
}
