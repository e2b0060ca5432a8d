package games.brennan.dungeontrain.client.wind;

import net.minecraft.client.Minecraft;

/** Whether Windy's directional wind visuals are hooked: Windy asked for its wind lately. */
public final class WindyPresence {

    /** Game ticks a hook call counts for. */
    static final long HOOK_TICKS = 40;

    private static long lastHook = Long.MIN_VALUE / 2;

    private WindyPresence() {}

    /** Windy read its wind through this mod's hook. */
    public static void hooked() {
        if (Minecraft.getInstance().level != null) lastHook = Minecraft.getInstance().level.getGameTime();
    }

    static boolean directional() {
        return Minecraft.getInstance().level != null
                && Minecraft.getInstance().level.getGameTime() - lastHook <= HOOK_TICKS;
    }
}
