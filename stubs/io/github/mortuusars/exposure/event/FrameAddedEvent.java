// Stand-in for the Exposure mod's report of a photo taken: on the server, the photographer, the frame and the living entities in it.
package io.github.mortuusars.exposure.event;

import io.github.mortuusars.exposure.world.camera.frame.Frame;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;

public final class FrameAddedEvent extends Event {
    private final ServerPlayer photographer;
    private final Frame frame;
    private final List<LivingEntity> entitiesInFrame;

    public FrameAddedEvent(ServerPlayer photographer, Frame frame, List<LivingEntity> entitiesInFrame) {
        this.photographer = photographer;
        this.frame = frame;
        this.entitiesInFrame = entitiesInFrame;
    }

    public ServerPlayer getPhotographer() { return photographer; }

    public Frame getFrame() { return frame; }

    public List<LivingEntity> getEntitiesInFrame() { return entitiesInFrame; }
}
