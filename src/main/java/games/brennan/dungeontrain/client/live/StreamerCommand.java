/*
 * Builds the Brigadier tree for the client's /streamer command when NeoForge fires its
 * client-command registration event, rebuilding the typed text from the same constants.
 */
package games.brennan.dungeontrain.client.live;

import net.minecraft.commands.Commands;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;

/**
 * The client-side {@code /streamer} command, with an optional {@code -more} argument. Each form
 * is passed on through {@link LiveChatBridge#sendCommand}.
 */
@EventBusSubscriber(modid = "dungeontrain", value = Dist.CLIENT)
public final class StreamerCommand {

    private StreamerCommand() {}

    /**
     * Used both as the registered literal and to rebuild the forwarded text, so the two always
     * match.
     */
    static final String COMMAND = "streamer";
    static final String MORE = "-more";

    @SubscribeEvent
    public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        // The bare literal and its -more child each execute; a true result from sendCommand
        // becomes status 1, false becomes 0.
        event.getDispatcher().register(
                Commands.literal(COMMAND)
                        .executes(ctx -> LiveChatBridge.sendCommand("/" + COMMAND) ? 1 : 0)
                        .then(Commands.literal(MORE)
                                .executes(ctx -> LiveChatBridge.sendCommand("/" + COMMAND + " " + MORE) ? 1 : 0)));
    }
}
