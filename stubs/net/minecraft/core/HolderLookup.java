// Stand-in for Minecraft's HolderLookup: a lookup of registry entries by id.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface HolderLookup<T> {
    Optional<T> get(ResourceLocation id);

    interface RegistryLookup<T> extends HolderLookup<T> {
    }

    interface Provider {
        <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key);
    }
}
