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

    /** Loads {@code spec} from {@code config/<modid>-<type>.toml}, where its changed values are saved. */
    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        spec.load(FMLPaths.CONFIGDIR.get().resolve(modId + "-" + type.name().toLowerCase() + ".toml"));
    }
}
