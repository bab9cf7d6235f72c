/*
 * Holds one arena instance: its identity, its slot, its lifecycle state, the players and
 * spectators inside, the tracked trainer entity and a cleanup flag. Identity fields are fixed at
 * construction; only state, membership, the trainer UUID and the flag change afterwards.
 * ArenaSavedData creates records and persists them through the package-private save and load pair,
 * which write every field to NBT. cleanupEntities empties the region of non-player entities and
 * forgets the trainer UUID.
 */
package net.alrinix.crcore.arena;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

/** One arena instance: a trainer match (CLASSIC) or a PvP room, in its region slot of the type's dimension. */
public final class ArenaInstanceRecord {
    private final String instanceId;
    private final String trainerId;
    private final ArenaType arenaType;
    private final int regionIndex;
    private final ArenaInstanceMode mode;
    private ArenaInstanceState state;
    /**
     * Insertion-ordered, so saved and listed players keep the order in which they joined.
     */
    private final Set<UUID> playerIds = new LinkedHashSet<>();
    // Copy-on-write, so returning spectators can be removed while the set is walked.
    private final Set<UUID> spectatorIds = new CopyOnWriteArraySet<>();
    /**
     * Null whenever no trainer entity is tracked, both before one is set and after cleanup.
     */
    private UUID trainerEntityUuid;
    /**
     * Only a flag: setting it does nothing by itself. It is saved, so a request survives a
     * restart.
     */
    private boolean pendingCleanup;

    /**
     * Package-private, so only classes in this package construct records, as createInstance and
     * load do.
     */
    ArenaInstanceRecord(String instanceId, String trainerId, ArenaType arenaType, int regionIndex, ArenaInstanceMode mode, ArenaInstanceState state) {
        this.instanceId = instanceId;
        this.trainerId = trainerId;
        this.arenaType = arenaType;
        this.regionIndex = regionIndex;
        this.mode = mode;
        this.state = state;
    }

    public String instanceId() {
        return instanceId;
    }

    public String trainerId() {
        return trainerId;
    }

    public ArenaType arenaType() {
        return arenaType;
    }

    public int regionIndex() {
        return regionIndex;
    }

    public ArenaInstanceMode mode() {
        return mode;
    }

    public ArenaInstanceState state() {
        return state;
    }

    public void setState(ArenaInstanceState state) {
        this.state = state;
    }

    /**
     * Returns the live set, not a copy, so changes made through it alter this record.
     */
    public Set<UUID> playerIds() {
        return playerIds;
    }

    public void addPlayer(UUID id) {
        playerIds.add(id);
    }

    public void removePlayer(UUID id) {
        playerIds.remove(id);
    }

    public boolean hasPlayer(UUID id) {
        return playerIds.contains(id);
    }

    /** No players inside; spectators do not count. */
    public boolean isEmpty() {
        return playerIds.isEmpty();
    }

    public Set<UUID> spectatorIds() {
        return spectatorIds;
    }

    public void addSpectator(UUID id) {
        spectatorIds.add(id);
    }

    public void removeSpectator(UUID id) {
        spectatorIds.remove(id);
    }

    public boolean hasSpectator(UUID id) {
        return spectatorIds.contains(id);
    }

    public UUID trainerEntityUuid() {
        return trainerEntityUuid;
    }

    public void setTrainerEntityUuid(UUID uuid) {
        this.trainerEntityUuid = uuid;
    }

    public boolean hasTrackedTrainerEntity() {
        return trainerEntityUuid != null;
    }

    public void requestCleanup() {
        pendingCleanup = true;
    }

    public boolean pendingCleanupRequested() {
        return pendingCleanup;
    }

    public void clearPendingCleanup() {
        pendingCleanup = false;
    }

    /** Discards every entity but players inside the bounds (the trainer, sent-out Pokémon, drops) and returns how many. */
    public int cleanupEntities(ServerLevel arenaLevel, AABB bounds) {
        // Queries the base Entity class, so item drops and other non-living entities in the box
        // are included.
        List<Entity> entities = arenaLevel.getEntitiesOfClass(Entity.class, bounds);
        int removed = 0;
        for (Entity entity : entities) {
            // Players stay, and everything else in the box is discarded even if it belongs to no
            // instance.
            if (!(entity instanceof Player)) {
                entity.discard();
                removed++;
            }
        }
        // Cleared every time, even when nothing was removed.
        trainerEntityUuid = null;
        return removed;
    }

    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("Id", instanceId);
        tag.putString("Trainer", trainerId);
        tag.putString("Type", arenaType.name());
        tag.putInt("Region", regionIndex);
        tag.putString("Mode", mode.name());
        tag.putString("State", state.name());
        tag.put("Players", uuidList(playerIds));
        tag.put("Spectators", uuidList(spectatorIds));
        // Written only when set, so load can detect its absence with hasUUID.
        if (trainerEntityUuid != null) {
            tag.putUUID("TrainerEntity", trainerEntityUuid);
        }
        tag.putBoolean("PendingCleanup", pendingCleanup);
        return tag;
    }

    static ArenaInstanceRecord load(CompoundTag tag) {
        // valueOf throws on a name that no constant has, and nothing here catches that exception.
        ArenaInstanceRecord record = new ArenaInstanceRecord(tag.getString("Id"), tag.getString("Trainer"),
                ArenaType.valueOf(tag.getString("Type")), tag.getInt("Region"),
                ArenaInstanceMode.valueOf(tag.getString("Mode")), ArenaInstanceState.valueOf(tag.getString("State")));
        // Reads string tags only. The strings come from uuidList, and UUID.fromString throws on a
        // malformed one.
        readUuids(tag.getList("Players", Tag.TAG_STRING), record.playerIds);
        readUuids(tag.getList("Spectators", Tag.TAG_STRING), record.spectatorIds);
        if (tag.hasUUID("TrainerEntity")) {
            record.trainerEntityUuid = tag.getUUID("TrainerEntity");
        }
        // A tag without the key reads as false.
        record.pendingCleanup = tag.getBoolean("PendingCleanup");
        return record;
    }

    private static ListTag uuidList(Set<UUID> ids) {
        ListTag list = new ListTag();
        for (UUID id : ids) {
            // Each UUID is stored in its text form, which readUuids parses back.
            list.add(StringTag.valueOf(id.toString()));
        }
        return list;
    }

    private static void readUuids(ListTag list, Set<UUID> into) {
        for (int i = 0; i < list.size(); i++) {
            into.add(UUID.fromString(list.getString(i)));
        }
    }
}
