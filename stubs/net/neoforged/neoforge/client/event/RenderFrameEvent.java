// Stand-in for NeoForge's RenderFrameEvent: fired at the start and end of each rendered frame.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class RenderFrameEvent extends Event {
    public static final class Pre extends RenderFrameEvent {}

    /** After the frame, GUI included, was drawn. */
    public static final class Post extends RenderFrameEvent {}
}
