package games.brennan.dungeontrain.command;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Registers the mod's server commands when the server builds its command dispatcher.
 */
@EventBusSubscriber(modid = "dungeontrain")
public final class ModCommands {

    private ModCommands() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        LiveAppealCommand.register(event.getDispatcher());
    }
}
