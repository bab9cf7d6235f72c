// Stand-in for NeoForge's IModInfo: a mod's version from its mods.toml.
package net.neoforged.neoforgespi.language;

import org.apache.maven.artifact.versioning.ArtifactVersion;

public interface IModInfo {
    ArtifactVersion getVersion();
}
