// Stand-in for Minecraft's Language: translations read from assets/<namespace>/lang/en_us.json on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static final String[] NAMESPACES = {"cobblemonrealms"};
    private static Language instance;
    private final Map<String, String> entries = new HashMap<>();

    private Language() {
        for (String namespace : NAMESPACES) {
            try {
                // Reads only this namespace's en_us.json, not the game's, so vanilla keys come
                // back unchanged; a malformed file throws instead of being logged.
                Enumeration<URL> urls = Language.class.getClassLoader().getResources("assets/" + namespace + "/lang/en_us.json");
                while (urls.hasMoreElements()) {
                    try (InputStream in = urls.nextElement().openStream()) {
                        JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                        for (Map.Entry<String, JsonElement> e : json.entrySet()) entries.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Broken lang file for " + namespace, e);
            }
        }
    }

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language();
        return instance;
    }

    public String getOrDefault(String key) {
        return entries.getOrDefault(key, key);
    }
}
