package games.brennan.dungeontrain.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/** The mod's client display config ({@code config/dungeontrain-client.toml}). */
public final class ClientDisplayConfig {

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /** Kid Mode: no live chat, streaming or gifts. */
    public static final ModConfigSpec.BooleanValue KID_MODE = BUILDER
            .comment("Kid Mode: hide live chat and turn off streaming and Live Eye gifts.")
            .define("kidMode", false);

    /** With Distant Horizons, leave the sunk zone's attic out of its distant terrain. */
    public static final ModConfigSpec.BooleanValue SUNK_ATTIC_HIDE_DISTANT_HORIZONS = BUILDER
            .comment("Hide the sunk zone's attic in Distant Horizons' distant terrain.")
            .define("sunkAtticHideDistantHorizons", true);

    public static final ModConfigSpec SPEC = BUILDER.build();

    private ClientDisplayConfig() {}

    /** Whether the client config file has been read. */
    public static boolean isLoaded() {
        return SPEC.isLoaded();
    }

    public static boolean isKidMode() {
        return KID_MODE.get();
    }
}
