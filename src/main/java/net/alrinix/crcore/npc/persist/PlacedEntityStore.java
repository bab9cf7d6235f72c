package net.alrinix.crcore.npc.persist;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

/**
 * Records of entities CRCore placed, kept in <config>/crcore/<file> as {"<list key>": [records]}, and
 * what both world states do with them: read, write, and place again the recorded entities that are
 * missing. A placed entity gets its record's uuid, so the two find each other after a restart.
 */
public final class PlacedEntityStore<R extends PlacedEntityStore.Placed> {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Pretty-printed for hand editing. Without HTML escaping, characters such as '=' or '<' stay
     * literal in the file.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * 100 ticks: a restore check every 5 seconds at 20 ticks per second.
     */
    private static final int RESTORE_INTERVAL_TICKS = 100;

    /** Where an entity stands. Field names are the JSON keys. */
    public static class Placed {
        /**
         * Null in hand-written files. read() assigns one.
         */
        public String uuid;
        public String dimension;
        public double x;
        public double y;
        public double z;
        public float yaw;

        public Vec3 pos() {
            return new Vec3(x, y, z);
        }

        /**
         * A malformed uuid string throws here. During read() that marks the whole file as broken.
         */
        UUID id() {
            return UUID.fromString(uuid);
        }
    }

    /** Builds (does not add) the entity for a record; null or an exception when it cannot. */
    @FunctionalInterface
    public interface Factory<R> {
        Entity create(ServerLevel level, R record) throws CommandSyntaxException;
    }

    private final String fileName;
    private final String listKey;
    private final Type listType;
    private final Factory<R> factory;
    /**
     * Keyed by entity uuid, in file order, so a save writes records back in the order read. A
     * second record with the same uuid replaces the first.
     */
    private final Map<UUID, R> records = new LinkedHashMap<>();
    /**
     * Uuids already warned about. Cleared on reload, so a reload warns again.
     */
    private final Set<UUID> reported = new HashSet<>();
    private MinecraftServer server;
    private Path file;

    public PlacedEntityStore(String fileName, String listKey, Class<R> type, Factory<R> factory) {
        this.fileName = fileName;
        this.listKey = listKey;
        // A parameterized List<R>, so Gson builds R objects rather than plain maps.
        this.listType = TypeToken.getParameterized(List.class, type).getType();
        this.factory = factory;
    }

    public void init(MinecraftServer server, Path configDir) {
        this.server = server;
        this.file = configDir.resolve("crcore").resolve(fileName);
        reload();
    }

    /** Reads the file again and places the recorded entities that are missing, loading their chunks. */
    public void reload() {
        // Everything held in memory is dropped first. Records gone from the file vanish, and
        // unsaved changes are lost.
        records.clear();
        reported.clear();
        boolean assigned = read();
        placeMissing(true);
        if (assigned) {
            // Only newly assigned uuids force a save. Without it the entities just placed with
            // those uuids would not match at the next start, and each would be placed a second
            // time.
            save();
        }
    }

    public void tick(MinecraftServer server) {
        // Only chunks that are loaded anyway are looked at, so the check never loads the world.
        if (this.server == server && server.getTickCount() % RESTORE_INTERVAL_TICKS == 0) {
            placeMissing(false);
        }
    }

    /**
     * False before init and when the write fails. The whole file is written each time.
     */
    public boolean save() {
        if (file == null) {
            return false;
        }
        JsonObject root = new JsonObject();
        root.add(listKey, GSON.toJsonTree(all(), listType));
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(root), StandardCharsets.UTF_8);
            return true;
        } catch (IOException e) {
            LOGGER.error("[CRCore] Failed to write {}: {}", file, e.toString());
            return false;
        }
    }

    /** Records the entity where it stands now. */
    public void add(R record, Entity entity) {
        // The entity's own uuid becomes the record's key. Adding the same entity again replaces
        // its record.
        record.uuid = entity.getUUID().toString();
        record.dimension = entity.level().dimension().location().toString();
        record.x = entity.getX();
        record.y = entity.getY();
        record.z = entity.getZ();
        record.yaw = entity.getYRot();
        records.put(entity.getUUID(), record);
        save();
    }

    public void remove(Entity entity) {
        // Saves only when a record was actually removed.
        if (records.remove(entity.getUUID()) != null) {
            save();
        }
    }

    public R get(Entity entity) {
        return records.get(entity.getUUID());
    }

    public List<R> all() {
        // A copy: walking it lets an action add or remove records without a
        // ConcurrentModificationException. The records inside are the same objects.
        return List.copyOf(records.values());
    }

    /** Every record of this level whose entity is in it. */
    public void forEachPresent(ServerLevel level, BiConsumer<R, Entity> action) {
        String dimension = level.dimension().location().toString();
        for (R record : all()) {
            // Records of other dimensions are skipped without a lookup.
            Entity entity = dimension.equals(record.dimension) ? level.getEntity(record.id()) : null;
            if (entity != null) {
                action.accept(record, entity);
            }
        }
    }

    private boolean read() {
        // No file means no records and nothing to save.
        if (!Files.exists(file)) {
            return false;
        }
        boolean assigned = false;
        try {
            JsonElement list = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8))
                    .getAsJsonObject().get(listKey);
            // Without the list key there are no records. Null entries and records lacking a
            // dimension are dropped, and the next save leaves them out of the file.
            for (R record : list == null ? List.<R>of() : GSON.<List<R>>fromJson(list, listType)) {
                if (record == null || record.dimension == null) {
                    continue;
                }
                // Hand-written records (the bundled files) have no uuid; one is given here and saved.
                if (record.uuid == null) {
                    record.uuid = UUID.randomUUID().toString();
                    assigned = true;
                }
                records.put(record.id(), record);
            }
        } catch (IOException | RuntimeException e) {
            // A broken file is set aside instead of being overwritten by the next save.
            LOGGER.error("[CRCore] Unreadable {}, moved to {}.broken: {}", file, fileName, e.toString());
            // Records read before the failure are dropped too, so a broken file yields none.
            records.clear();
            try {
                // REPLACE_EXISTING overwrites an older .broken file.
                Files.move(file, file.resolveSibling(fileName + ".broken"), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ignored) {
                // it stays; the next save replaces it
            }
        }
        return assigned;
    }

    private void placeMissing(boolean loadChunks) {
        for (R record : all()) {
            ResourceLocation dimension = ResourceLocation.tryParse(record.dimension);
            // A malformed or unknown dimension gives no level, and the record is skipped silently
            // on every check.
            ServerLevel level = dimension == null ? null : server.getLevel(ResourceKey.create(Registries.DIMENSION, dimension));
            BlockPos pos = BlockPos.containing(record.x, record.y, record.z);
            // Restore checks only look at loaded positions. reload() passes true and loads the
            // chunk.
            if (level == null || (!loadChunks && !level.isLoaded(pos))) {
                continue;
            }
            // Block to chunk coordinates by arithmetic shift: x -17 gives chunk -2, x 15 gives
            // chunk 0.
            level.getChunk(pos.getX() >> 4, pos.getZ() >> 4);
            if (level.getEntity(record.id()) != null) {
                continue;
            }
            Entity entity = null;
            // Used when the factory returns null without throwing.
            String reason = "cannot be built";
            try {
                entity = factory.create(level, record);
            } catch (CommandSyntaxException e) {
                reason = e.getMessage();
            }
            if (entity != null) {
                // The uuid is set before the entity is added, so this record finds it at the next
                // check and after a restart.
                entity.setUUID(record.id());
                level.addFreshEntity(entity);
            } else if (reported.add(record.id())) {
                // Said once per record, not at every restore check.
                LOGGER.warn("[CRCore] Recorded entity {} in {} not placed: {}", record.uuid, fileName, reason);
            }
        }
    }
}
