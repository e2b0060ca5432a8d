// Stand-in for Minecraft's ServerAdvancementManager: the advancements the data packs on the class path define (data/<ns>/advancement/**.json).
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import org.slf4j.Logger;

public final class ServerAdvancementManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Map<ResourceLocation, AdvancementHolder> advancements = new LinkedHashMap<>();

    public ServerAdvancementManager() {
        try {
            for (URL url : Collections.list(ServerAdvancementManager.class.getClassLoader().getResources("data"))) {
                if (!url.getProtocol().equals("file")) continue;
                Path root = Path.of(url.toURI());
                try (Stream<Path> files = Files.walk(root)) {
                    files.filter(f -> f.toString().endsWith(".json")).forEach(f -> load(root.relativize(f), f));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    public Collection<AdvancementHolder> getAllAdvancements() { return advancements.values(); }

    public AdvancementHolder get(ResourceLocation id) { return advancements.get(id); }

    /** {@code <ns>/advancement/<path>.json}; one naming an unknown trigger is left out, as the game does. */
    private void load(Path relative, Path file) {
        if (relative.getNameCount() < 3 || !relative.getName(1).toString().equals("advancement")) return;
        String path = relative.subpath(2, relative.getNameCount()).toString().replace('\\', '/');
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(relative.getName(0).toString(), path.substring(0, path.length() - 5));
        try {
            JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            Optional<DisplayInfo> display = Optional.ofNullable(json.getAsJsonObject("display")).map(d -> new DisplayInfo(
                Component.Serializer.fromJson(d.get("title").toString(), HolderLookup.Provider.BUILT_IN),
                Component.Serializer.fromJson(d.get("description").toString(), HolderLookup.Provider.BUILT_IN)));
            Map<String, Criterion<?>> criteria = new LinkedHashMap<>();
            for (Map.Entry<String, com.google.gson.JsonElement> c : json.getAsJsonObject("criteria").entrySet()) {
                String trigger = c.getValue().getAsJsonObject().get("trigger").getAsString();
                CriterionTrigger<?> type = BuiltInRegistries.TRIGGER_TYPES.get(ResourceLocation.parse(trigger));
                if (type == null) throw new IllegalArgumentException("Unknown trigger " + trigger);
                criteria.put(c.getKey(), new Criterion<>(type, null));
            }
            advancements.put(id, new AdvancementHolder(id, new Advancement(display, Map.copyOf(criteria))));
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Couldn't load advancement {}: {}", id, e.toString());
        }
    }
}
