package games.brennan.dungeontrain.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/** The mod's client display and sound settings ({@code config/dungeontrain-client-display.toml}). */
public final class ClientDisplayConfig {

    /**
     * Values are defined on this one builder in order. SPEC is built after all of them, so new
     * settings go above it.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /** Kid Mode: no live chat, streaming or gifts. */
    public static final ModConfigSpec.BooleanValue KID_MODE = BUILDER
            .comment("Kid Mode: hide live chat and turn off streaming and Live Eye gifts.")
            .define("kidMode", false);

    /** With Distant Horizons, leave the sunk zone's attic out of its distant terrain. */
    public static final ModConfigSpec.BooleanValue SUNK_ATTIC_HIDE_DISTANT_HORIZONS = BUILDER
            .comment("Hide the sunk zone's attic in Distant Horizons' distant terrain.")
            .define("sunkAtticHideDistantHorizons", true);

    /** Wind streaks at the screen edges: 0 is off, 1-6 ever stronger. */
    public static final ModConfigSpec.IntValue WIND_SCREEN_EFFECTS = BUILDER
            .comment("Wind streaks at the screen edges: 0 off, 1-6 stronger.")
            .defineInRange("windScreenEffects", 3, 0, 6);

    /** Volume of the wind sounds. */
    public static final ModConfigSpec.DoubleValue WIND_VOLUME = BUILDER
            .comment("Wind sound volume.")
            .defineInRange("windVolume", 1.0, 0.0, 1.0);

    public static final ModConfigSpec SPEC = BUILDER.build();

    private ClientDisplayConfig() {}

    /** Whether the client config file has been read. */
    public static boolean isLoaded() {
        return SPEC.isLoaded();
    }

    public static boolean isKidMode() {
        // The config library refuses reads before the file is loaded; callers that can run that
        // early should check isLoaded().
        return KID_MODE.get();
    }

    public static int getWindScreenEffects() {
        return WIND_SCREEN_EFFECTS.get();
    }

    public static void setWindScreenEffects(int tier) {
        // The tier must lie within the defined range, 0 to 6.
        WIND_SCREEN_EFFECTS.set(tier);
    }

    public static double getWindVolume() {
        return WIND_VOLUME.get();
    }
}
