// Stand-in for FML's ModContainer: a loaded mod, its id and its event bus.
package net.neoforged.fml;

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

    /** The config files this mod registered: one spec each. */
    private final java.util.Set<String> configFiles = new java.util.HashSet<>();

    /** Loads {@code spec} from {@code config/<modid>-<type>.toml}, where its changed values are saved. */
    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        registerConfig(type, spec, modId + "-" + type.name().toLowerCase() + ".toml");
    }

    /** Loads {@code spec} from {@code config/<fileName>}; a file that already holds a config is refused. */
    public void registerConfig(ModConfig.Type type, IConfigSpec spec, String fileName) {
        if (!configFiles.add(fileName)) throw new IllegalStateException("Config file " + fileName + " is already registered by " + modId);
        // Loads at once from the config folder; NeoForge reads server configs per world from its
        // serverconfig folder.
        spec.load(FMLPaths.CONFIGDIR.get().resolve(fileName));
    }
}
