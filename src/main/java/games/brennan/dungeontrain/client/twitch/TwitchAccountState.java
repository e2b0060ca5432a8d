package games.brennan.dungeontrain.client.twitch;

import games.brennan.dungeontrain.client.credits.CommunityLinkClient;

import net.minecraft.client.Minecraft;

import org.jetbrains.annotations.Nullable;

/** The player's linked Twitch login as last read from the relay. */
public final class TwitchAccountState {

    @Nullable private static volatile String login;

    private TwitchAccountState() {}

    @Nullable
    public static String linkedLogin() { return login; }

    /** Reads the link again; {@code onDone} runs on the client thread once it is in. */
    public static void refresh(Runnable onDone) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        CommunityLinkClient.twitch(mc.player.getUUID()).thenAccept(l -> {
            login = l;
            mc.execute(onDone);
        });
    }
}
