package games.brennan.dungeontrain.client.live;

import games.brennan.dungeontrain.client.ChatClickActions;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;

/** A take-over line in Live Chat: its reply button opens the chat box addressed to the streamer. */
public final class LiveTakeoverChat {

    static final String CLICK_ACTION = "live-takeover-chat";

    private LiveTakeoverChat() {}

    public static void registerClicks() {
        ChatClickActions.register(CLICK_ACTION, args -> {
            if (args.size() < 2 || !args.get(0).equals("reply")) return;
            Minecraft.getInstance().setScreen(new ChatScreen("@" + args.get(1) + " "));
        });
    }
}
