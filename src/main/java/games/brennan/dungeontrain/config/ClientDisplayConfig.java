package games.brennan.dungeontrain.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Client display settings. */
public final class ClientDisplayConfig {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /** Kid Mode: no live chat and no names on the stream. */
    public static final ModConfigSpec.BooleanValue KID_MODE = BUILDER.define("display.kidMode", false);

    public static final ModConfigSpec SPEC = BUILDER.build();

    private ClientDisplayConfig() {}

    public static boolean isKidMode() { return KID_MODE.get(); }
}
