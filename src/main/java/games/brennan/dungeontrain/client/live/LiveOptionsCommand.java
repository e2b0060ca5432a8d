/*
 * Registers the chat click action that selects the Stream tab of the client options and opens the
 * settings screen.
 */
package games.brennan.dungeontrain.client.live;

import games.brennan.dungeontrain.client.ChatClickActions;
import games.brennan.dungeontrain.client.ClientOptionsTab;
import games.brennan.dungeontrain.client.DungeonTrainSettingsScreen;

import net.minecraft.client.Minecraft;

/** The live options' button in chat opens the Stream options. */
public final class LiveOptionsCommand {

    /**
     * The key under which ChatClickActions finds this handler.
     */
    static final String CLICK_ACTION = "live-options";

    private LiveOptionsCommand() {}

    public static void registerClicks() {
        ChatClickActions.register(CLICK_ACTION, args -> {
            ClientOptionsTab.select(ClientOptionsTab.STREAM);
            Minecraft.getInstance().setScreen(new DungeonTrainSettingsScreen(null));
        });
    }
}
