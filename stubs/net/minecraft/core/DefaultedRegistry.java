// Stand-in for Minecraft's DefaultedRegistry: a registry whose get() answers a default entry for unknown ids.
package net.minecraft.core;

public interface DefaultedRegistry<T> extends Registry<T> {
}
