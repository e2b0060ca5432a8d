/*
 * Registers the chat click action for a take-over offer. A first argument of "accept" reports to
 * the server that the player went live, and "decline" reports that they stayed a viewer. Any other
 * argument, or none, sends nothing.
 */
package games.brennan.dungeontrain.client.live;

import games.brennan.dungeontrain.client.ChatClickActions;
import games.brennan.dungeontrain.net.DungeonTrainNet;
import games.brennan.dungeontrain.net.LiveClaimResultPacket;

/** The offer to take over a stream, answered in chat: accepting goes live, declining stays a viewer. */
public final class LiveTakeoverOffer {

    static final String CLICK_ACTION = "live-takeover";

    private LiveTakeoverOffer() {}

    public static void registerClicks() {
        ChatClickActions.register(CLICK_ACTION, args -> {
            // Guards get(0) against a click that carries no arguments.
            if (args.isEmpty()) return;
            switch (args.get(0)) {
                case "accept" -> DungeonTrainNet.sendToServer(new LiveClaimResultPacket(LiveClaimResultPacket.Result.LIVE));
                case "decline" -> DungeonTrainNet.sendToServer(new LiveClaimResultPacket(LiveClaimResultPacket.Result.STAYED_VIEWER));
                default -> { }
            }
        });
    }
}
