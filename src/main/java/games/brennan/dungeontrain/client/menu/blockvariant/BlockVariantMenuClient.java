/*
 * Turns presses of two client key mappings into requests to the server. The mappings are
 * registered with the game through the key-registration event. Each client tick, while a player
 * exists, every queued press becomes a packet. The toggle key sends CLOSE when the block-variant
 * menu screen is already showing and OPEN otherwise. The copy key always sends COPY.
 */
package games.brennan.dungeontrain.client.menu.blockvariant;

import games.brennan.dungeontrain.net.BlockVariantKeyPacket;
import games.brennan.dungeontrain.net.DungeonTrainNet;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import org.lwjgl.glfw.GLFW;

/** The block-variant keys: one opens or closes the menu on the looked-at cell, one copies that cell to a clipboard. */
@EventBusSubscriber(modid = "dungeontrain", value = Dist.CLIENT)
public final class BlockVariantMenuClient {
    public static final KeyMapping TOGGLE_KEY = new KeyMapping("key.dungeontrain.variant_menu", GLFW.GLFW_KEY_V, "key.categories.dungeontrain");
    public static final KeyMapping COPY_KEY = new KeyMapping("key.dungeontrain.variant_copy", GLFW.GLFW_KEY_C, "key.categories.dungeontrain");

    private BlockVariantMenuClient() {}

    @SubscribeEvent
    public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        event.register(TOGGLE_KEY);
        event.register(COPY_KEY);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Without a player, no packet is sent and queued presses are left unconsumed.
        if (mc.player == null) return;
        // Draining every queued press means two presses in one tick send two packets. The screen
        // does not change inside the loop, so both packets carry the same key, for example two
        // OPENs.
        while (TOGGLE_KEY.consumeClick()) {
            boolean open = !(mc.screen instanceof BlockVariantMenuScreen);
            DungeonTrainNet.sendToServer(new BlockVariantKeyPacket(open ? BlockVariantKeyPacket.Key.OPEN : BlockVariantKeyPacket.Key.CLOSE));
        }
        while (COPY_KEY.consumeClick()) {
            DungeonTrainNet.sendToServer(new BlockVariantKeyPacket(BlockVariantKeyPacket.Key.COPY));
        }
    }
}
