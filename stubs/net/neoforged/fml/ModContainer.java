// Stand-in for FML's ModContainer: a loaded mod, its id and its event bus.
package net.neoforged.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;

public final class ModContainer {
    private final String modId;
    private final IEventBus eventBus;

    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
    }

    public String getModId() { return modId; }

    /** What the mod hands the host, by type, such as the Mods list's config screen. */
    private final Map<Class<?>, Object> extensions = new java.util.HashMap<>();

    public <T> void registerExtensionPoint(Class<T> point, T extension) { extensions.put(point, extension); }

    public <T> java.util.Optional<T> getCustomExtension(Class<T> point) { return java.util.Optional.ofNullable(point.cast(extensions.get(point))); }

    /** Loads {@code spec} from {@code config/<modid>-<type>.toml} when that file exists ("key = value" lines). */
    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        Path file = FMLPaths.CONFIGDIR.get().resolve(modId + "-" + type.name().toLowerCase() + ".toml");
        if (!Files.isRegularFile(file)) return;
        Map<String, String> values = new LinkedHashMap<>();
        String section = "";
        try {
            for (String line : Files.readAllLines(file)) {
                line = line.strip();
                if (line.startsWith("[")) section = line.substring(1, line.indexOf(']')) + ".";
                else if (line.contains("=") && !line.startsWith("#")) {
                    values.put(section + line.substring(0, line.indexOf('=')).strip(), line.substring(line.indexOf('=') + 1).strip());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        spec.load(values);
    }
}
