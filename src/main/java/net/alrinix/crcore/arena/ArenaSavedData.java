/*
 * Persists all arena state as one SavedData entry on the overworld, created empty on first access
 * and read back from NBT after that. Instances are keyed by id in insertion order. Player and
 * spectator bindings are keyed by player UUID, so a player has at most one of each. Slot
 * preparation is tracked as type:slot keys that hold the placement version.
 */
package net.alrinix.crcore.arena;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The arena store, kept on the overworld: instances, who is bound to which instance as player or
 * spectator, and which placement version each (type, slot) was last prepared with.
 */
public final class ArenaSavedData extends SavedData {
    private static final String DATA_NAME = "cobblemonrealms_arena";

    private final Map<String, ArenaInstanceRecord> instances = new LinkedHashMap<>();
    private final Map<UUID, ArenaPlayerBinding> bindings = new HashMap<>();
    private final Map<UUID, ArenaSpectatorBinding> spectatorBindings = new HashMap<>();
    /**
     * Keys look like FIRE:3, and values are the placement version written when that slot was
     * prepared.
     */
    private final Map<String, Integer> preparedVersions = new HashMap<>();

    public static ArenaSavedData get(ServerLevel level) {
        // Returns the instance the storage already holds; otherwise it loads one from disk or
        // builds an empty one.
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(ArenaSavedData::new, ArenaSavedData::load, DataFixTypes.LEVEL), DATA_NAME);
    }

    /**
     * Public entry to setDirty for callers that change records or bindings in place.
     */
    public void markDirty() {
        setDirty();
    }

    public ArenaPlayerBinding getBinding(UUID playerId) {
        return bindings.get(playerId);
    }

    public ArenaSpectatorBinding getSpectatorBinding(UUID playerId) {
        return spectatorBindings.get(playerId);
    }

    public ArenaInstanceRecord getInstance(String instanceId) {
        return instances.get(instanceId);
    }

    public Collection<ArenaInstanceRecord> getInstances() {
        // A live view backed by the map, not a copy.
        return instances.values();
    }

    public ArenaInstanceRecord createInstance(String instanceId, String trainerId, ArenaType arenaType) {
        return createInstance(instanceId, trainerId, arenaType, ArenaInstanceMode.CLASSIC);
    }

    /** New instances start CREATING in the lowest slot no other instance of the type holds. */
    public ArenaInstanceRecord createInstance(String instanceId, String trainerId, ArenaType arenaType, ArenaInstanceMode mode) {
        // Slots are counted per type, so two types can both use slot 0 in their own dimensions.
        Set<Integer> used = new HashSet<>();
        for (ArenaInstanceRecord record : instances.values()) {
            if (record.arenaType() == arenaType) {
                used.add(record.regionIndex());
            }
        }
        int regionIndex = 0;
        // With slots 0, 1 and 3 taken, the loop stops at 2, so freed gaps are reused before new
        // slots are opened.
        while (used.contains(regionIndex)) {
            regionIndex++;
        }
        ArenaInstanceRecord record = new ArenaInstanceRecord(instanceId, trainerId, arenaType, regionIndex, mode, ArenaInstanceState.CREATING);
        // An existing id is replaced, and its old slot becomes free for the next scan.
        instances.put(instanceId, record);
        setDirty();
        return record;
    }

    public void removeInstance(String instanceId) {
        // Bindings that still point at this id are left as they are.
        instances.remove(instanceId);
        setDirty();
    }

    /**
     * Replaces any earlier binding of the player. Unlike the instance changes, this does not mark
     * the data dirty.
     */
    public void bindPlayer(ArenaPlayerBinding binding) {
        bindings.put(binding.playerId(), binding);
    }

    public void unbindPlayer(UUID playerId) {
        bindings.remove(playerId);
    }

    public void bindSpectator(ArenaSpectatorBinding binding) {
        spectatorBindings.put(binding.playerId(), binding);
    }

    public void unbindSpectator(UUID playerId) {
        spectatorBindings.remove(playerId);
    }

    public boolean hasAnyBinding(String instanceId) {
        // Scans both binding maps linearly and returns true if any player or spectator still
        // points at the instance.
        return bindings.values().stream().anyMatch(binding -> binding.instanceId().equals(instanceId))
                || spectatorBindings.values().stream().anyMatch(binding -> binding.instanceId().equals(instanceId));
    }

    /** -1 for a slot never prepared. */
    public int preparedArenaTypeVersion(ArenaType arenaType, int slotIndex) {
        return preparedVersions.getOrDefault(arenaType.name() + ":" + slotIndex, -1);
    }

    public void markArenaTypePrepared(ArenaType arenaType, int slotIndex) {
        // Stores the type's current version, so stored values fall behind once PLACEMENT_VERSION
        // is raised.
        preparedVersions.put(arenaType.name() + ":" + slotIndex, arenaType.placementVersion());
        setDirty();
    }

    private static ArenaSavedData load(CompoundTag tag, HolderLookup.Provider lookup) {
        ArenaSavedData data = new ArenaSavedData();
        ListTag instanceList = tag.getList("Instances", Tag.TAG_COMPOUND);
        for (int i = 0; i < instanceList.size(); i++) {
            ArenaInstanceRecord record = ArenaInstanceRecord.load(instanceList.getCompound(i));
            data.instances.put(record.instanceId(), record);
        }
        ListTag bindingList = tag.getList("Bindings", Tag.TAG_COMPOUND);
        for (int i = 0; i < bindingList.size(); i++) {
            CompoundTag entry = bindingList.getCompound(i);
            UUID playerId = entry.getUUID("Player");
            // The origin dimension is stored as its full id text and rebuilt here as a dimension
            // key.
            ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(entry.getString("Dimension")));
            BlockPos pos = new BlockPos(entry.getInt("X"), entry.getInt("Y"), entry.getInt("Z"));
            // One list holds both kinds of binding. The Spectator flag picks the map, and a
            // missing flag reads as a player binding.
            if (entry.getBoolean("Spectator")) {
                data.spectatorBindings.put(playerId, new ArenaSpectatorBinding(playerId, entry.getString("Instance"), dimension, pos));
            } else {
                data.bindings.put(playerId, new ArenaPlayerBinding(playerId, entry.getString("Instance"), dimension, pos));
            }
        }
        CompoundTag prepared = tag.getCompound("Prepared");
        for (String key : prepared.getAllKeys()) {
            // Keys are copied as stored, so they keep the type:slot form that the lookups build.
            data.preparedVersions.put(key, prepared.getInt(key));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
        ListTag instanceList = new ListTag();
        instances.values().forEach(record -> instanceList.add(record.save()));
        tag.put("Instances", instanceList);
        ListTag bindingList = new ListTag();
        // Player bindings are written before spectator ones, and each is tagged with its kind.
        bindings.values().forEach(b -> bindingList.add(binding(b.playerId(), b.instanceId(), b.originDimension(), b.originPos(), false)));
        spectatorBindings.values().forEach(b -> bindingList.add(binding(b.playerId(), b.instanceId(), b.originDimension(), b.originPos(), true)));
        tag.put("Bindings", bindingList);
        CompoundTag prepared = new CompoundTag();
        // Each type:slot key becomes its own int entry in the compound.
        preparedVersions.forEach(prepared::putInt);
        tag.put("Prepared", prepared);
        return tag;
    }

    private static CompoundTag binding(UUID playerId, String instanceId, ResourceKey<Level> dimension, BlockPos pos, boolean spectator) {
        CompoundTag entry = new CompoundTag();
        entry.putUUID("Player", playerId);
        entry.putString("Instance", instanceId);
        entry.putString("Dimension", dimension.location().toString());
        entry.putInt("X", pos.getX());
        entry.putInt("Y", pos.getY());
        entry.putInt("Z", pos.getZ());
        entry.putBoolean("Spectator", spectator);
        return entry;
    }
}
