// Stand-in for FML's ModList: the loaded mods, read from the neoforge.mods.toml files on the classpath (mod id and version).
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.neoforged.neoforgespi.language.IModInfo;
import org.apache.maven.artifact.versioning.ArtifactVersion;

public final class ModList {
    /**
     * A mod is found only when its version line directly follows its modId line; any key between
     * the two leaves the mod out of this list.
     */
    private static final Pattern ENTRY = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"\\s*\\R\\s*version\\s*=\\s*\"([^\"]+)\"");
    private static ModList instance;
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private ModList() {
        try {
            Enumeration<URL> files = ModList.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
            while (files.hasMoreElements()) {
                try (InputStream in = files.nextElement().openStream()) {
                    Matcher m = ENTRY.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    while (m.find()) add(m.group(1), m.group(2));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read mods.toml", e);
        }
    }

    private void add(String modId, String version) {
        ArtifactVersion artifactVersion = new ArtifactVersion() {
            @Override
            public String toString() {
                return version;
            }
        };
        IModInfo info = new IModInfo() {
            @Override
            public ArtifactVersion getVersion() {
                return artifactVersion;
            }
        };
        mods.put(modId, new ModContainer() {
            @Override
            public IModInfo getModInfo() {
                return info;
            }
        });
    }

    public static synchronized ModList get() {
        if (instance == null) instance = new ModList();
        return instance;
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }
}
