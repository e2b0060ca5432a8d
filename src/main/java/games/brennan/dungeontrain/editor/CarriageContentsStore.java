/*
 * Finds a baked carriage-contents template on the class path by its id and reads it as compressed
 * NBT, answering with an empty Optional instead of failing.
 */
package games.brennan.dungeontrain.editor;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

/** Baked carriage contents: structure templates shipped in {@code data/dungeontrain/carriage_contents/<id>.nbt}. */
public final class CarriageContentsStore {
    private CarriageContentsStore() {}

    /**
     * The id goes straight into the resource path, so "a/b" reads carriage_contents/a/b.nbt; a
     * missing resource gives empty.
     */
    public static Optional<CompoundTag> rawTag(String contentsId) {
        URL url = CarriageContentsStore.class.getResource("/data/dungeontrain/carriage_contents/" + contentsId + ".nbt");
        if (url == null) return Optional.empty();
        try {
            return Optional.of(NbtIo.readCompressed(Path.of(url.toURI())));
        } catch (IOException | URISyntaxException | RuntimeException e) {
            return Optional.empty();
        }
    }
}
