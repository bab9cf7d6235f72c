// Stand-in for Minecraft's StructureTemplateManager: templates from data/<ns>/structure/<path>.nbt on the classpath; empty when none exists.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;

public class StructureTemplateManager {
    private final Map<ResourceLocation, Optional<StructureTemplate>> cache = new ConcurrentHashMap<>();

    public Optional<StructureTemplate> get(ResourceLocation id) {
        return cache.computeIfAbsent(id, StructureTemplateManager::load);
    }

    private static Optional<StructureTemplate> load(ResourceLocation id) {
        // Only the classpath is searched here; Minecraft also checks the world's generated
        // structures and datapacks.
        String path = "data/" + id.getNamespace() + "/structure/" + id.getPath() + ".nbt";
        try (InputStream in = StructureTemplateManager.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return Optional.empty();
            StructureTemplate template = new StructureTemplate();
            template.load(NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap()));
            return Optional.of(template);
        } catch (IOException e) {
            return Optional.empty();
        }
    }
}
