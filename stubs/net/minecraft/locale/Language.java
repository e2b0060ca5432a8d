// Stand-in for Minecraft's Language: the loaded en_us lang strings that translatable text resolves through.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static final Map<String, String> STRINGS = load();

    private Language() {}

    private static Map<String, String> load() {
        Map<String, String> out = new HashMap<>();
        for (String mod : new String[] {"minecraft", "dungeontrain"}) {
            InputStream in = Language.class.getResourceAsStream("/assets/" + mod + "/lang/en_us.json");
            if (in == null) continue;
            try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                json.entrySet().forEach(e -> out.put(e.getKey(), e.getValue().getAsString()));
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
        return out;
    }

    public static boolean has(String key) { return STRINGS.containsKey(key); }

    /** The string for {@code key}; an item or block of another mod, whose lang is not here, is named after its id. */
    public static String getOrDefault(String key, String fallback) {
        String found = STRINGS.get(key);
        if (found != null || !(key.startsWith("item.") || key.startsWith("block."))) return found != null ? found : fallback;
        String path = key.substring(key.lastIndexOf('.') + 1).replace('_', ' ');
        return Character.toUpperCase(path.charAt(0)) + path.substring(1);
    }
}
