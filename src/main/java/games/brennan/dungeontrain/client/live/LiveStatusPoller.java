/*
 * Polls the relay's status every POLL_TICKS client ticks while the Live Chat bridge is connected.
 * It publishes whether streams 1 and 2 were listed as a volatile Status that any thread can read.
 * The reply runs on the client thread, with Minecraft as the executor, which is also the thread
 * that touches ticks and inFlight.
 */
package games.brennan.dungeontrain.client.live;

import games.brennan.dungeontrain.net.relay.LiveFeedClient;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/** Which streams are live, polled from the relay every few seconds while Live Chat is connected. */
@EventBusSubscriber(modid = "dungeontrain", value = Dist.CLIENT)
public final class LiveStatusPoller {

    /** Ticks between polls. */
    static final int POLL_TICKS = 100;

    /** The streams live at the last poll. */
    public record Status(boolean firstLive, boolean secondLive) {
        public static final Status NONE = new Status(false, false);
    }

    private static volatile Status current = Status.NONE;
    private static int ticks;
    private static boolean inFlight;

    private LiveStatusPoller() {}

    public static Status current() {
        return current;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        if (!LiveChatBridge.connected()) {
            // A disconnect clears the status at once instead of waiting for a poll.
            current = Status.NONE;
            return;
        }
        // Polls on ticks 0, 100, 200 and so on; while a poll awaits its reply, that turn is
        // skipped rather than a second request being sent.
        if (ticks++ % POLL_TICKS != 0 || inFlight) return;
        inFlight = true;
        LiveFeedClient.status(LiveChatBridge.base(false)).thenAcceptAsync(r -> {
            // Cleared before the ok check, so a failed reply still lets the next turn poll.
            inFlight = false;
            if (!r.ok()) return;
            // Indexed by stream number, and slots 1 and 2 become the Status.
            boolean[] live = new boolean[3];
            r.body().getAsJsonArray("streams").forEach(s -> live[s.getAsJsonObject().get("stream").getAsInt()] = true);
            current = new Status(live[1], live[2]);
        }, Minecraft.getInstance());
    }
}
