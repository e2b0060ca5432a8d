// Stand-in for FML's FMLClientSetupEvent: the client's setup on the mod bus; enqueued work runs on the main thread after it.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public final class FMLClientSetupEvent extends Event implements IModBusEvent {
    private final List<Runnable> work = new ArrayList<>();

    /**
     * Returns void; NeoForge's returns a CompletableFuture.
     */
    public void enqueueWork(Runnable task) { work.add(task); }

    /** The loader runs the enqueued work on the main thread once every listener has had the event. */
    public void runWork() { work.forEach(Runnable::run); }
}
