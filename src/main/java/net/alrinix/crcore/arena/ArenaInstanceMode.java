/*
 * Separates trainer matches from PvP rooms and is stored by name in each record.
 */
package net.alrinix.crcore.arena;

public enum ArenaInstanceMode {
    CLASSIC,
    PVP
}
