// Stand-in for the Exposure mod's server side: the running world's exposure repository.
package io.github.mortuusars.exposure;

import io.github.mortuusars.exposure.world.level.storage.ExposureRepository;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class ExposureServer {
    private ExposureServer() {}

    public static ExposureRepository exposureRepository() {
        return new ExposureRepository(ServerLifecycleHooks.getCurrentServer());
    }
}
