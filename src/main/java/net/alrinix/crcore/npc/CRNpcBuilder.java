/*
 * Collects a level, a position and an NPC definition, and takes optional flags through chained
 * setters. buildOrThrow resolves the definition's Cobblemon NPC class and creates an NPCEntity
 * configured from those values. The definition id is added as a tag under
 * CRNpcUtil.NPC_ID_TAG_PREFIX, which is the mark the CRCore NPC handlers look up through
 * CRNpcUtil.
 */
package net.alrinix.crcore.npc;

import com.cobblemon.mod.common.api.npc.NPCClass;
import com.cobblemon.mod.common.api.npc.NPCClasses;
import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/** Builds (does not add) a Cobblemon NPC for a CRCore definition, tagged with the definition id. */
public final class CRNpcBuilder {
    private final ServerLevel level;
    private final Vec3 pos;
    private final CRNpcDefinition definition;
    /**
     * By default the name is shown, the NPC can move and its AI is on; each setter changes only
     * the value a caller asks for.
     */
    private boolean nameVisible = true;
    private boolean movable = true;
    private boolean noAi;

    private CRNpcBuilder(ServerLevel level, Vec3 pos, CRNpcDefinition definition) {
        this.level = level;
        this.pos = pos;
        this.definition = definition;
    }

    public static CRNpcBuilder fromDefinition(ServerLevel level, Vec3 pos, CRNpcDefinition definition) {
        return new CRNpcBuilder(level, pos, definition);
    }

    public CRNpcBuilder nameVisible(boolean nameVisible) {
        this.nameVisible = nameVisible;
        return this;
    }

    public CRNpcBuilder movable(boolean movable) {
        this.movable = movable;
        return this;
    }

    public CRNpcBuilder noAi(boolean noAi) {
        this.noAi = noAi;
        return this;
    }

    /** The prefix starts the error message, so callers can tell whose error it is. */
    public NPCEntity buildOrThrow(String prefix) throws CommandSyntaxException {
        NPCClass npcClass = NPCClasses.INSTANCE.getByIdentifier(definition.npcClass());
        // An unknown class id fails with a command error that names both the class and the
        // definition id, so no partly built entity is returned.
        if (npcClass == null) {
            throw new SimpleCommandExceptionType(Component.literal(prefix + " ").append(Component.translatable(
                    "command.cobblemonrealms.npc.error.unknown_class", definition.npcClass().toString(), definition.id())))
                    .create();
        }
        NPCEntity npc = new NPCEntity(level);
        npc.setNpc(npcClass);
        npc.setPos(pos.x, pos.y, pos.z);
        npc.setCustomName(Component.translatable(definition.nameKey()));
        npc.setCustomNameVisible(nameVisible);
        npc.setMovable(movable);
        npc.setNoAi(noAi);
        // Placed NPCs must not despawn; the world state brings back only what is really gone.
        npc.setPersistenceRequired();
        // The prefix and the id are joined directly with nothing added between them; a definition
        // with id oak, for example, gets the prefix followed by oak.
        npc.addTag(CRNpcUtil.NPC_ID_TAG_PREFIX + definition.id());
        return npc;
    }
}
