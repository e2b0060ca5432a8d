package games.brennan.dungeontrain.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/** The mod's live-feed client config ({@code config/dungeontrain-client.toml}, section {@code liveFeed}). */
public final class LiveFeedClientConfig {

    /** Which streams a worn TV shows when it goes on. */
    public enum WornTvStreams { STREAM_1, STREAM_2, BOTH }

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /** Live Chat: the stream's chat room shown in game while streaming or wearing a TV. */
    public static final ModConfigSpec.BooleanValue LIVE_CHAT = BUILDER
            .comment("Show the stream's Live Chat in game while streaming or wearing a TV.")
            .define("liveFeed.liveChat", true);

    public static final ModConfigSpec SPEC = BUILDER.build();

    private LiveFeedClientConfig() {}

    public static boolean liveChat() {
        return LIVE_CHAT.get();
    }
}
