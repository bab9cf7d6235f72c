// Stand-in for Minecraft's ItemInteractionResult: what using an item on a block gave.
package net.minecraft.world;

public enum ItemInteractionResult {
    SUCCESS, FAIL, PASS_TO_DEFAULT_BLOCK_INTERACTION;

    public boolean consumesAction() {
        return this == SUCCESS;
    }

    public InteractionResult result() {
        return this == SUCCESS ? InteractionResult.SUCCESS : this == FAIL ? InteractionResult.FAIL : InteractionResult.PASS;
    }
}
