package net.alrinix.crcore.npc.persist;

import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Path;
import java.util.function.BiConsumer;

import net.alrinix.crcore.npc.CRNpcBuilder;
import net.alrinix.crcore.npc.CRNpcDefinition;
import net.alrinix.crcore.npc.CRNpcRegistry;
import net.alrinix.crcore.pokemon.TeamRocketMeowthNpc;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/** The placed CRCore NPCs, kept in <config>/crcore/npc_world_state.json and placed again when missing. */
public final class CRNpcWorldState {
    /** A placed NPC: its definition id, and whether it roams (how far) and shows its name. */
    public static final class NpcRecord extends PlacedEntityStore.Placed {
        /**
         * Looked up in CRNpcRegistry on restore. An id no loaded datapack defines leaves the
         * record unplaced.
         */
        public String id;
        public boolean roam;
        /**
         * Field names are the JSON keys. The limiter caps roam_radius at npc_roam_max_radius.
         */
        public int roam_radius;
        /**
         * Gson keeps this default for a record that omits the key, so hand-written NPCs show their
         * name.
         */
        public boolean nametag = true;
    }

    /**
     * The file holds {"npcs": [records]}.
     */
    private static final PlacedEntityStore<NpcRecord> STORE = new PlacedEntityStore<>(
            "npc_world_state.json", "npcs", NpcRecord.class, CRNpcWorldState::create);

    private CRNpcWorldState() {
    }

    public static void init(MinecraftServer server, Path configDir) {
        STORE.init(server, configDir);
    }

    public static void tick(MinecraftServer server) {
        STORE.tick(server);
    }

    public static void shutdownSave() {
        STORE.save();
    }

    /** The records themselves, for the commands that list, change, save or reload them. */
    public static PlacedEntityStore<NpcRecord> store() {
        return STORE;
    }

    /**
     * The record takes the NPC's uuid, dimension and position as it stands now, and the file is
     * saved at once.
     */
    public static void onNpcSpawned(NPCEntity npc, String npcId, boolean roam, int roamRadius, boolean nametag) {
        NpcRecord record = new NpcRecord();
        record.id = npcId;
        record.roam = roam;
        record.roam_radius = roamRadius;
        record.nametag = nametag;
        STORE.add(record, npc);
    }

    public static void removeNpc(NPCEntity npc) {
        STORE.remove(npc);
    }

    public static void forEachPresent(ServerLevel level, BiConsumer<NpcRecord, NPCEntity> action) {
        // Present entities that are not NPCEntity are passed over.
        STORE.forEachPresent(level, (record, entity) -> {
            if (entity instanceof NPCEntity npc) {
                action.accept(record, npc);
            }
        });
    }

    /**
     * Builds (does not add) an NPC the way a spawn sets it up: a roaming NPC may move and has its AI,
     * any other stands still with none.
     */
    public static NPCEntity build(ServerLevel level, Vec3 pos, float yaw, CRNpcDefinition definition,
                                  boolean roam, boolean nametag) throws CommandSyntaxException {
        // A roaming NPC keeps its AI and can move. Any other has neither, so only the limiter
        // holds it in place. buildOrThrow throws CommandSyntaxException when the NPC cannot be
        // built.
        NPCEntity npc = CRNpcBuilder.fromDefinition(level, pos, definition)
                .nameVisible(nametag)
                .movable(roam)
                .noAi(!roam)
                .buildOrThrow("[CRCore]");
        // The builder takes no yaw, so body and head are turned here.
        npc.setYRot(yaw);
        npc.setYHeadRot(yaw);
        // The Meowth definition gets TeamRocketMeowthNpc.TAG on every build, so a restored one
        // carries it as a spawned one does.
        if (TeamRocketMeowthNpc.ID.equals(definition.id())) {
            npc.addTag(TeamRocketMeowthNpc.TAG);
        }
        return npc;
    }

    private static NPCEntity create(ServerLevel level, NpcRecord record) throws CommandSyntaxException {
        CRNpcDefinition definition = CRNpcRegistry.get(record.id);
        // No definition means no entity. The store then warns once for this record.
        return definition == null ? null : build(level, record.pos(), record.yaw, definition, record.roam, record.nametag);
    }
}
