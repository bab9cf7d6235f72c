// Stand-in for Minecraft's Registry: entries by id, with their ids.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> {
    ResourceKey<? extends Registry<T>> key();

    T get(ResourceLocation id);

    ResourceLocation getKey(T value);

    Optional<T> getOptional(ResourceLocation id);

    HolderLookup.RegistryLookup<T> asLookup();

    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        ((MappedRegistry<V>) registry).register(id, value);
        return value;
    }
}
