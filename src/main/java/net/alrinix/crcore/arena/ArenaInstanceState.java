/*
 * Lifecycle of an instance, saved by enum name, so renaming a constant makes valueOf fail on old
 * saves.
 */
package net.alrinix.crcore.arena;

public enum ArenaInstanceState {
    CREATING,
    ACTIVE,
    IN_BATTLE,
    COMPLETED,
    REUSABLE
}
