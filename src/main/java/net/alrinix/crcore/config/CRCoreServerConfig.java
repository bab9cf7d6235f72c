/*
 * Holds the server settings as public mutable fields whose snake_case names match the JSON keys
 * Gson reads; the field initializers are the values used before any file is loaded and when a key
 * is absent.
 */
package net.alrinix.crcore.config;

public final class CRCoreServerConfig {
    // Starter kit / first-join experience
    public boolean starter_kit_enabled = true;
    public boolean first_join_message_enabled = true;
    public boolean join_message_enabled = true;
    public boolean server_broadcast_message_enabled = true;

    // NPC defaults used by new spawns
    public boolean npc_roam_enabled = false;
    /**
     * Used as the roam radius when none is given; npc_roam_max_radius below is kept as a separate
     * value.
     */
    public int npc_roam_radius = 5;
    public int npc_roam_max_radius = 10;
    public boolean npc_nametag_visible = true;

    // Shop settings
    public int shop_sell_reset_hours = 8;

    // Realms world
    public boolean realms_world_replace_existing_island = true;
    public boolean realms_world_allow_crop_harvest = false;
    public boolean realms_world_overworld_exit_slow_falling = true;
}
