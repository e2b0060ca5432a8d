package games.brennan.dungeontrain.client.credits;

import net.minecraft.client.Minecraft;

import org.jetbrains.annotations.Nullable;

/** The player's Discord link as last read from the relay. */
public final class DiscordAccountState {

    @Nullable private static volatile CommunityLinkClient.Status status;

    private DiscordAccountState() {}

    @Nullable
    public static CommunityLinkClient.Status status() { return status; }

    /** Reads the link again; {@code onDone} runs on the client thread once it is in. */
    public static void refresh(Runnable onDone) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        CommunityLinkClient.discord(mc.player.getUUID()).thenAccept(s -> {
            status = s;
            mc.execute(onDone);
        });
    }
}
