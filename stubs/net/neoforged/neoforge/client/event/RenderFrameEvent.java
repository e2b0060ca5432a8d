// Stand-in for NeoForge's RenderFrameEvent: a frame starts or has been drawn.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class RenderFrameEvent extends Event {
    /** After the frame, GUI included, was drawn. */
    public static final class Post extends RenderFrameEvent {
    }
}
