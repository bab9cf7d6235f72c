// Stand-in for Minecraft's RegistryAccess: the registries of a level.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
}
