// Stand-in for the Exposure mod's repository: each exposure's pixels in <world>/data/exposures/<id>.dat, under "data".
package io.github.mortuusars.exposure.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

public final class ExposureRepository {
    private final MinecraftServer server;

    public ExposureRepository(MinecraftServer server) {
        this.server = server;
    }

    private Path file(String id) {
        return server.getWorldPath(LevelResource.ROOT).resolve("data").resolve("exposures").resolve(id + ".dat");
    }

    public Optional<ExposureData> load(String id) {
        if (!Files.isRegularFile(file(id))) return Optional.empty();
        try {
            return Optional.of(ExposureData.load(NbtIo.readCompressed(file(id)).getCompound("data"), server.registryAccess()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void save(String id, ExposureData data) {
        CompoundTag root = new CompoundTag();
        root.put("data", data.save());
        try {
            NbtIo.writeCompressed(root, file(id));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
