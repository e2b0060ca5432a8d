package games.brennan.dungeontrain.client;

import games.brennan.dungeontrain.client.portal.MapSealFilter;
import games.brennan.dungeontrain.net.PortalRoomDepthPacket;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * The carriage rooms the server told this client of ({@link PortalRoomDepthPacket}), and, each frame, the room
 * the camera stands in handed to the map seal.
 */
@EventBusSubscriber(modid = "dungeontrain", value = Dist.CLIENT)
public final class ClientPortalRoomDepth {

    /**
     * Copy-on-write, so structureAt can iterate while add writes without a
     * ConcurrentModificationException.
     */
    private static final List<PortalRoomDepthPacket> ROOMS = new CopyOnWriteArrayList<>();

    private ClientPortalRoomDepth() {}

    public static void add(PortalRoomDepthPacket room) {
        // A room equal to one already known is not added twice.
        if (!ROOMS.contains(room)) ROOMS.add(room);
    }

    /** The known room holding the point, or {@code null}. */
    public static PortalRoomDepthPacket structureAt(double x, double y, double z) {
        for (PortalRoomDepthPacket room : ROOMS) {
            // Where rooms overlap, the first one added wins.
            if (room.contains(x, y, z)) return room;
        }
        return null;
    }

    /** Leaving the world forgets its rooms. */
    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        ROOMS.clear();
    }

    /** A new frame: the map seal looks from the camera, or from nowhere with no player. */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        // With no player the seal is reset, so it keeps no position from a previous world.
        if (mc.player == null) MapSealFilter.reset();
        else MapSealFilter.beginFrame(mc.player.getX(), mc.player.getY(), mc.player.getZ());
    }
}
