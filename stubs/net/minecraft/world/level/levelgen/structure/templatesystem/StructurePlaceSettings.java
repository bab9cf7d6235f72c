// Stand-in for Minecraft's StructurePlaceSettings: only the settings the mod sets; placement here never rotates or mirrors.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class StructurePlaceSettings {
    private BoundingBox boundingBox = BoundingBox.infinite();

    /**
     * Mirror, rotation, entity, known-shape and random settings are dropped here; Minecraft keeps
     * them for placement.
     */
    public StructurePlaceSettings setMirror(Mirror mirror) {
        return this;
    }

    public StructurePlaceSettings setRotation(Rotation rotation) {
        return this;
    }

    public StructurePlaceSettings setIgnoreEntities(boolean ignoreEntities) {
        return this;
    }

    public StructurePlaceSettings setKnownShape(boolean knownShape) {
        return this;
    }

    public StructurePlaceSettings setBoundingBox(BoundingBox boundingBox) {
        this.boundingBox = boundingBox;
        return this;
    }

    public StructurePlaceSettings setRandom(RandomSource random) {
        return this;
    }

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }
}
