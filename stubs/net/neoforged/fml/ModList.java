// Stand-in for FML's ModList: the mods that are loaded, by id.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private List<Class<?>> scanned = List.of();

    private ModList() {}

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return mods.containsKey(modId); }

    public Optional<? extends ModContainer> getModContainerById(String modId) { return Optional.ofNullable(mods.get(modId)); }

    /** The classes of the mods' files, as the loader's scan found them. */
    public List<Class<?>> scannedClasses() { return scanned; }

    public void setScannedClasses(List<Class<?>> classes) { scanned = List.copyOf(classes); }

    public void add(ModContainer container) { mods.put(container.getModId(), container); }
}
