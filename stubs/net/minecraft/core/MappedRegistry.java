// Stand-in for Minecraft's MappedRegistry: an ordered id -> entry map, with an optional default entry.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements DefaultedRegistry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    public synchronized void register(ResourceLocation id, T value) {
        // Checks only the id and never freezes, while Minecraft also refuses a value already
        // registered under another id; here that remaps getKey to the newer id.
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + key.location());
        }
        byId.put(id, value);
        ids.put(value, id);
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public synchronized T get(ResourceLocation id) {
        T value = id == null ? null : byId.get(id);
        return value != null || defaultId == null ? value : byId.get(defaultId);
    }

    @Override
    public synchronized ResourceLocation getKey(T value) {
        ResourceLocation id = ids.get(value);
        return id != null ? id : defaultId;
    }

    @Override
    public synchronized Optional<T> getOptional(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id));
    }

    @Override
    public HolderLookup.RegistryLookup<T> asLookup() {
        return this::getOptional;
    }
}
