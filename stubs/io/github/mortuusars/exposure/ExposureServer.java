// Stand-in for the Exposure mod's server side: the running world's exposure repository, and each photo taken reported.
package io.github.mortuusars.exposure;

import io.github.mortuusars.exposure.event.FrameAddedEvent;
import io.github.mortuusars.exposure.world.camera.frame.Frame;
import io.github.mortuusars.exposure.world.level.storage.ExposureRepository;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class ExposureServer {
    private ExposureServer() {}

    public static ExposureRepository exposureRepository() {
        return new ExposureRepository(ServerLifecycleHooks.getCurrentServer());
    }

    /** The camera took {@code frame}: it is reported with the living entities in view, within 32 blocks of the lens. */
    public static void frameAdded(ServerPlayer photographer, Frame frame) {
        Vec3 eye = photographer.getEyePosition(), look = photographer.getLookAngle();
        List<LivingEntity> inFrame = photographer.level().getEntities().stream()
            .filter(e -> e instanceof LivingEntity && e.position().distanceTo(eye) < 32
                && e.position().subtract(eye).dot(look) > e.position().distanceTo(eye) * 0.7)
            .map(e -> (LivingEntity) e).toList();
        NeoForge.EVENT_BUS.post(new FrameAddedEvent(photographer, frame, inFrame));
    }
}
