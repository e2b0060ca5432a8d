package games.brennan.dungeontrain.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;

/** What the connected server lets this client run. */
public final class SelfSelectorClientCheck {

    private SelfSelectorClientCheck() {}

    /** True when the command tree the server sent holds {@code /advancement}. */
    public static boolean serverExposedAdvancementCommand() {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        return connection != null && connection.getCommands().getRoot().getChild("advancement") != null;
    }
}
