// Stand-in for Minecraft's Language: the lang strings in force (en_us at start) that translatable text resolves through.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.server.packs.resources.ResourceManager;

public class Language {
    private static Language instance = new Language(read(ResourceManager.CLASSPATH, List.of("en_us")));

    private final Map<String, String> strings;

    protected Language(Map<String, String> strings) {
        this.strings = strings;
    }

    /** The lang files of {@code codes}, later codes over earlier, from the game's and the mod's assets. */
    protected static Map<String, String> read(ResourceManager resources, List<String> codes) {
        Map<String, String> out = new HashMap<>();
        for (String code : codes) {
            for (String mod : new String[] {"minecraft", "dungeontrain"}) {
                InputStream in = resources.open("assets/" + mod + "/lang/" + code + ".json");
                if (in == null) continue;
                try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
                    json.entrySet().forEach(e -> out.put(e.getKey(), e.getValue().getAsString()));
                } catch (java.io.IOException e) {
                    throw new java.io.UncheckedIOException(e);
                }
            }
        }
        return out;
    }

    public static Language getInstance() { return instance; }

    public static void inject(Language language) { instance = language; }

    public static boolean has(String key) { return instance.strings.containsKey(key); }

    /** The string for {@code key}; an item or block of another mod, whose lang is not here, is named after its id. */
    public static String getOrDefault(String key, String fallback) {
        String found = instance.strings.get(key);
        if (found != null || !(key.startsWith("item.") || key.startsWith("block."))) return found != null ? found : fallback;
        String path = key.substring(key.lastIndexOf('.') + 1).replace('_', ' ');
        return Character.toUpperCase(path.charAt(0)) + path.substring(1);
    }
}
