/*
 * Wires up the mod's client side. On client setup it registers click handlers for several chat and
 * notice features. It also passes client-only callbacks (band lookup, the advancement command
 * check, the sunk-attic resolver) into shared code through static setters. Distant Horizons hooks
 * are attached only when that mod is active. Two render-related tasks are queued onto the main
 * thread, and a separate handler binds the free-play ender chest menu to its screen.
 */
package games.brennan.dungeontrain.client;

import com.mojang.logging.LogUtils;

import games.brennan.discordpresence.client.SurveySubmitClientHook;
import games.brennan.dungeontrain.advancement.SelfSelectorGrant;
import games.brennan.dungeontrain.client.bugresponse.BugResponseChatNotifier;
import games.brennan.dungeontrain.client.live.FfmpegHint;
import games.brennan.dungeontrain.client.live.LiveGiftClient;
import games.brennan.dungeontrain.client.live.LiveOptionsCommand;
import games.brennan.dungeontrain.client.live.LiveTakeoverChat;
import games.brennan.dungeontrain.client.live.LiveTakeoverOffer;
import games.brennan.dungeontrain.client.skybox.SkyboxStencil;
import games.brennan.dungeontrain.compat.DistantHorizonsSunkAttic;
import games.brennan.dungeontrain.config.ClientDisplayConfig;
import games.brennan.dungeontrain.logrequest.LogRequestClient;
import games.brennan.dungeontrain.registry.ModMenuTypes;
import games.brennan.dungeontrain.worldgen.UpsideDownGravity;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.slf4j.Logger;

@EventBusSubscriber(modid = "dungeontrain", value = Dist.CLIENT)
public final class DungeonTrainClient {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * This private constructor blocks instantiation, since the class only holds static event
     * handlers.
     */
    private DungeonTrainClient() {}

    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        // These registrations run once, during setup, before a player can click any link these
        // features post in chat.
        LiveTakeoverOffer.registerClicks();
        LiveTakeoverChat.registerClicks();
        LiveGiftClient.registerClicks();
        LiveOptionsCommand.registerClicks();
        LogRequestClient.registerClicks();
        BugResponseChatNotifier.registerClicks();
        LowMemoryNotice.registerClicks();
        FfmpegHint.registerClicks();
        // Let the gravity code ask the client which band the player is in.
        UpsideDownGravity.setClientBand(ClientUpsideDownBand::isInBand);
        // Register the config screen for the Mods list, only if Dungeon Train's container is present.
        ModList.get().getModContainerById("dungeontrain").ifPresent(container ->
                container.registerExtensionPoint(IConfigScreenFactory.class,
                        (IConfigScreenFactory) (mc, parent) -> new DungeonTrainSettingsScreen(parent)));
        // On a bug report, ship the client log, then answer in chat; a failure in either is only logged.
        SurveySubmitClientHook.register((entry, score) -> {
            // Each call has its own try block, so a failure while shipping the log still lets the
            // chat response run.
            try { BugLogReporter.maybeReport(entry, score); }
            catch (Exception e) { LOGGER.warn("[DungeonTrain] Bug-report log shipping failed: {}", e.toString()); }
            try { BugResponseChatNotifier.onSurveySubmit(entry, score); }
            catch (Exception e) { LOGGER.warn("[DungeonTrain] Bug-report chat response failed: {}", e.toString()); }
        });
        // Let the advancement grant check whether the server exposes the advancement command.
        SelfSelectorGrant.setClientCheck(SelfSelectorClientCheck::serverExposedAdvancementCommand);
        // Distant Horizons hooks are only wired up when Distant Horizons is active.
        if (GraphicsCapabilities.distantHorizonsActive()) {
            DistantHorizonsSuppression.register();
            DistantHorizonsPauseHold.register();
            // The supplier returns true while the client config is not yet loaded, so hiding is
            // the default until the config value can be read.
            DistantHorizonsSunkAttic.setEnabled(() ->
                    !ClientDisplayConfig.isLoaded() || ClientDisplayConfig.SUNK_ATTIC_HIDE_DISTANT_HORIZONS.get());
            DistantHorizonsSunkAttic.setClientResolver(ClientUpsideDownBand::sunkAtticFor);
        }
        // enqueueWork runs these steps on the main thread afterwards, not on the parallel setup
        // thread that runs the rest of this method.
        event.enqueueWork(SkyboxStencil::requestStencil);
        event.enqueueWork(DisposableCameraClient::registerPrintingPredicate);
    }

    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        // This ties the free-play ender chest menu type to FreePlayEnderChestScreen, so opening
        // that menu on the client shows this screen.
        event.register(ModMenuTypes.FREE_PLAY_ENDER_CHEST.get(),
                (menu, inventory, title) -> new FreePlayEnderChestScreen(menu, inventory, title));
    }
}
