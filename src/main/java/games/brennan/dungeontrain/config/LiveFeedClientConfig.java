package games.brennan.dungeontrain.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Client settings for live streaming: what is streamed, at what size, and how worn TVs show the streams. */
public final class LiveFeedClientConfig {

    /** The name shown on the stream's badge. */
    public enum NameTag { MINECRAFT, DISCORD, NONE }

    /** Which streams a worn TV shows by default. */
    public enum WornTvStreams { STREAM_1, STREAM_2, BOTH }

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue LIVESTREAM = BUILDER.define("stream.livestream", false);
    public static final ModConfigSpec.BooleanValue STREAM_GUI = BUILDER.define("stream.gui", false);
    public static final ModConfigSpec.BooleanValue STREAM_CHAT = BUILDER.define("stream.chat", true);
    public static final ModConfigSpec.BooleanValue LIVE_CHAT = BUILDER.define("stream.liveChat", true);
    public static final ModConfigSpec.EnumValue<NameTag> NAME_TAG = BUILDER.defineEnum("stream.nameTag", NameTag.MINECRAFT);
    public static final ModConfigSpec.IntValue CAPTURE_WIDTH = BUILDER.defineInRange("stream.width", 1280, 320, 1920);
    public static final ModConfigSpec.IntValue CAPTURE_FPS = BUILDER.defineInRange("stream.fps", 30, 10, 60);
    public static final ModConfigSpec.EnumValue<WornTvStreams> WORN_TV_STREAMS =
            BUILDER.defineEnum("stream.wornTvStreams", WornTvStreams.BOTH);
    public static final ModConfigSpec.IntValue HEAD_VIEWER_WIDTH = BUILDER.defineInRange("stream.headViewerWidth", 160, 64, 400);
    public static final ModConfigSpec.IntValue HEAD_VIEWER_WIDTH_STREAMING =
            BUILDER.defineInRange("stream.headViewerWidthStreaming", 120, 64, 400);

    public static final ModConfigSpec SPEC = BUILDER.build();

    private LiveFeedClientConfig() {}

    public static boolean streamingEnabled() { return LIVESTREAM.get(); }

    /** Whether the stream shows the GUI. */
    public static boolean streamGui() { return STREAM_GUI.get(); }

    public static boolean liveChat() { return LIVE_CHAT.get(); }

    public static NameTag streamNameTag() { return NAME_TAG.get(); }

    public static WornTvStreams wornTvStreams() { return WORN_TV_STREAMS.get(); }

    public static int captureWidth() { return CAPTURE_WIDTH.get(); }

    public static int captureFps() { return CAPTURE_FPS.get(); }

    /** The capture height for a width: 16:9, rounded down to even for the encoder. */
    public static int heightFor(int width) { return width * 9 / 16 & ~1; }

    /** The head viewer's width in GUI units, smaller while streaming. */
    public static int headViewerWidth(boolean streaming) {
        return streaming ? HEAD_VIEWER_WIDTH_STREAMING.get() : HEAD_VIEWER_WIDTH.get();
    }
}
