/*
 * On each client tick while a player exists, builds a packet of the Kid Mode and Livestream
 * settings and sends it to the server only when it differs from the last one sent. Logging out
 * forgets the last packet, so the first tick of the next session always sends.
 */
package games.brennan.dungeontrain.client;

import games.brennan.dungeontrain.config.ClientDisplayConfig;
import games.brennan.dungeontrain.config.LiveFeedClientConfig;
import games.brennan.dungeontrain.net.ContentModePacket;
import games.brennan.dungeontrain.net.DungeonTrainNet;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.jetbrains.annotations.Nullable;

/** Tells the server this player's Kid Mode and Livestream settings: on joining, and again whenever either changes. */
@EventBusSubscriber(modid = "dungeontrain", value = Dist.CLIENT)
public final class ContentModeReport {

    /** What the server was last told this session. */
    private static @Nullable ContentModePacket sent;

    private ContentModeReport() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Without a player nothing is built, sent or remembered.
        if (Minecraft.getInstance().player == null) return;
        ContentModePacket now = new ContentModePacket(ClientDisplayConfig.isKidMode(), LiveFeedClientConfig.streamingEnabled());
        // With sent still null, equals returns false and the packet goes out.
        if (now.equals(sent)) return;
        sent = now;
        DungeonTrainNet.sendToServer(now);
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        sent = null;
    }
}
