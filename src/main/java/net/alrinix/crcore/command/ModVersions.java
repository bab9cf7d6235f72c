package net.alrinix.crcore.command;

/** The versions of this mod and of Cobblemon, as the mod list reported them at startup ("?" when absent). */
public final class ModVersions {
    /**
     * Both getters return "?" until setVersions runs. The fields are volatile, so other threads
     * see the new values.
     */
    private static volatile String crcoreVersion = "?";
    private static volatile String cobblemonVersion = "?";

    private ModVersions() {
    }

    public static void setVersions(String crcore, String cobblemon) {
        crcoreVersion = crcore;
        cobblemonVersion = cobblemon;
    }

    public static String crcore() {
        return crcoreVersion;
    }

    public static String cobblemon() {
        return cobblemonVersion;
    }
}
