// Stand-in for Minecraft's ChatType: how a chat line is shown; CHAT puts the sender's name in angle brackets.
package net.minecraft.network.chat;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public final class ChatType {
    public static final ResourceKey<ChatType> CHAT = ResourceKey.create(
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("chat_type")),
            ResourceLocation.withDefaultNamespace("chat"));

    private ChatType() {
    }

    /**
     * The type argument is ignored; every message gets the CHAT format.
     */
    public static Bound bind(ResourceKey<ChatType> chatType, Entity sender) {
        return new Bound(sender.getName());
    }

    /** A chat type bound to its sender's name (CHAT is the only type here). */
    public record Bound(Component name) {
        public Component decorate(Component content) {
            return Component.literal("<").append(name).append(Component.literal("> ")).append(content);
        }
    }
}
