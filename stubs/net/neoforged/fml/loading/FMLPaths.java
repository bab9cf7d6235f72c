// Stand-in for FML's FMLPaths: the game's folders; the stand-in server points the config folder into its world folder.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    private Path path = Path.of("config");

    public Path get() {
        return path;
    }

    public void set(Path path) {
        this.path = path;
    }
}
