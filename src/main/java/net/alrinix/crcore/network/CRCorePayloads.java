/*
 * Defines the arena payloads and their wire codecs: empty "open" signals and full list states sent
 * to the client, and action requests sent back. Open payloads carry no data and use unit codecs.
 * State payloads write a length-prefixed list of entries, with each field in a fixed order that
 * the reading constructor mirrors. All types are named through WalletPayloads.type, and
 * WalletNetNeoForge binds each type to its handler.
 */
package net.alrinix.crcore.network;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Arena payloads: the PvP room list and the spectate list, and the client's answers. */
public final class CRCorePayloads {
    private CRCorePayloads() {
    }

    public record ArenaPvpOpenS2C() implements CustomPacketPayload {
        public static final Type<ArenaPvpOpenS2C> TYPE = WalletPayloads.type("arena_pvp_open");
        /**
         * A unit codec writes nothing and decodes to this one shared instance, which suits a
         * record with no fields.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ArenaPvpOpenS2C> STREAM_CODEC = StreamCodec.unit(new ArenaPvpOpenS2C());

        @Override
        public Type<ArenaPvpOpenS2C> type() {
            return TYPE;
        }
    }

    /** arenaTypeId is the exact ArenaType name; the server reads it back with valueOf. */
    public record ArenaPvpEntry(String arenaTypeId, String arenaTypeName, String visualState, String roomLabel,
                                int playerCount, int spectatorCount, boolean occupied, boolean recentUnlock) {
        /**
         * Reads the fields in exactly the order write emits them; a change to one must be made to
         * the other, or every later field is misread.
         */
        private ArenaPvpEntry(FriendlyByteBuf buf) {
            this(buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readVarInt(), buf.readVarInt(),
                    buf.readBoolean(), buf.readBoolean());
        }

        private static void write(FriendlyByteBuf buf, ArenaPvpEntry entry) {
            buf.writeUtf(entry.arenaTypeId);
            buf.writeUtf(entry.arenaTypeName);
            buf.writeUtf(entry.visualState);
            buf.writeUtf(entry.roomLabel);
            // Counts are VarInts, which take one byte for values below 128.
            buf.writeVarInt(entry.playerCount);
            buf.writeVarInt(entry.spectatorCount);
            buf.writeBoolean(entry.occupied);
            buf.writeBoolean(entry.recentUnlock);
        }
    }

    public record ArenaPvpStateS2C(List<ArenaPvpEntry> entries) implements CustomPacketPayload {
        public static final Type<ArenaPvpStateS2C> TYPE = WalletPayloads.type("arena_pvp_state");
        /**
         * writeCollection writes the list size as a VarInt and then each entry; readList reads
         * that size and builds that many entries, so an empty list costs one byte.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ArenaPvpStateS2C> STREAM_CODEC = CustomPacketPayload.codec(
                (payload, buf) -> buf.writeCollection(payload.entries, ArenaPvpEntry::write),
                buf -> new ArenaPvpStateS2C(buf.readList(ArenaPvpEntry::new)));

        @Override
        public Type<ArenaPvpStateS2C> type() {
            return TYPE;
        }
    }

    /**
     * Sent by ordinal through writeEnum, so reordering or inserting constants changes what a peer
     * with the old order reads.
     */
    public enum ArenaPvpAction {
        JOIN,
        REFRESH
    }

    public record ArenaPvpActionC2S(ArenaPvpAction action, String arenaTypeId) implements CustomPacketPayload {
        public static final Type<ArenaPvpActionC2S> TYPE = WalletPayloads.type("arena_pvp_action");
        /**
         * arenaTypeId is written for both actions, but the server handler uses it only for JOIN.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ArenaPvpActionC2S> STREAM_CODEC = CustomPacketPayload.codec(
                (payload, buf) -> buf.writeEnum(payload.action).writeUtf(payload.arenaTypeId),
                buf -> new ArenaPvpActionC2S(buf.readEnum(ArenaPvpAction.class), buf.readUtf()));

        @Override
        public Type<ArenaPvpActionC2S> type() {
            return TYPE;
        }
    }

    public record ArenaSpectateOpenS2C() implements CustomPacketPayload {
        public static final Type<ArenaSpectateOpenS2C> TYPE = WalletPayloads.type("arena_spectate_open");
        public static final StreamCodec<RegistryFriendlyByteBuf, ArenaSpectateOpenS2C> STREAM_CODEC = StreamCodec.unit(new ArenaSpectateOpenS2C());

        @Override
        public Type<ArenaSpectateOpenS2C> type() {
            return TYPE;
        }
    }

    /** roomIndex is 0-based (the room number minus one); levelCap -1 means no cap. */
    public record ArenaSpectateEntry(String instanceId, String trainerName, String challengerName, String arenaTypeName,
                                     String stateLabel, int roomIndex, int levelCap, int spectatorCount) {
        /**
         * Mirrors write field for field; the three ints at the end are read in the order
         * roomIndex, levelCap, spectatorCount.
         */
        private ArenaSpectateEntry(FriendlyByteBuf buf) {
            this(buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readUtf(), buf.readVarInt(),
                    buf.readVarInt(), buf.readVarInt());
        }

        private static void write(FriendlyByteBuf buf, ArenaSpectateEntry entry) {
            buf.writeUtf(entry.instanceId);
            buf.writeUtf(entry.trainerName);
            buf.writeUtf(entry.challengerName);
            buf.writeUtf(entry.arenaTypeName);
            buf.writeUtf(entry.stateLabel);
            buf.writeVarInt(entry.roomIndex);
            // A levelCap of -1 takes five bytes as a VarInt, because negative values are encoded
            // as large unsigned ones.
            buf.writeVarInt(entry.levelCap);
            buf.writeVarInt(entry.spectatorCount);
        }
    }

    public record ArenaSpectateStateS2C(List<ArenaSpectateEntry> entries) implements CustomPacketPayload {
        public static final Type<ArenaSpectateStateS2C> TYPE = WalletPayloads.type("arena_spectate_state");
        /**
         * Uses the same list framing as ArenaPvpStateS2C, with ArenaSpectateEntry as the element.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ArenaSpectateStateS2C> STREAM_CODEC = CustomPacketPayload.codec(
                (payload, buf) -> buf.writeCollection(payload.entries, ArenaSpectateEntry::write),
                buf -> new ArenaSpectateStateS2C(buf.readList(ArenaSpectateEntry::new)));

        @Override
        public Type<ArenaSpectateStateS2C> type() {
            return TYPE;
        }
    }

    /**
     * Also sent by ordinal, so the order of SPECTATE and REFRESH is part of the wire format.
     */
    public enum ArenaSpectateAction {
        SPECTATE,
        REFRESH
    }

    /** instanceId names the watched instance for SPECTATE and is empty for REFRESH. */
    public record ArenaSpectateActionC2S(ArenaSpectateAction action, String instanceId) implements CustomPacketPayload {
        public static final Type<ArenaSpectateActionC2S> TYPE = WalletPayloads.type("arena_spectate_action");
        /**
         * The action's ordinal is written first and the id string after it, so the reader must
         * take them in that order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ArenaSpectateActionC2S> STREAM_CODEC = CustomPacketPayload.codec(
                (payload, buf) -> buf.writeEnum(payload.action).writeUtf(payload.instanceId),
                buf -> new ArenaSpectateActionC2S(buf.readEnum(ArenaSpectateAction.class), buf.readUtf()));

        @Override
        public Type<ArenaSpectateActionC2S> type() {
            return TYPE;
        }
    }
}
