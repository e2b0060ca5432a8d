/*
 * Registers the chat click behind the low-memory notice: an "options" argument selects the
 * Performance tab and opens the settings screen there, with no parent screen to return to.
 */
package games.brennan.dungeontrain.client;

import net.minecraft.client.Minecraft;

/** The low-memory notice in chat; its button opens the Performance options. */
public final class LowMemoryNotice {

    static final String CLICK_ACTION = "low-memory";

    private LowMemoryNotice() {}

    public static void registerClicks() {
        ChatClickActions.register(CLICK_ACTION, args -> {
            if (args.isEmpty() || !args.get(0).equals("options")) return;
            ClientOptionsTab.select(ClientOptionsTab.PERFORMANCE);
            Minecraft.getInstance().setScreen(new DungeonTrainSettingsScreen(null));
        });
    }
}
