// Stand-in for Minecraft's ServerGamePacketListenerImpl: the server's connection to one player; in single-player
// what it sends reaches that player's client at once (a carried-item packet moves the client's selected slot); it signs
// the player's writable book (a mixin target).
package net.minecraft.server.network;

import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.MixinCallbacks;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Object packet) {
        player.receivePacket(packet);
        if (packet instanceof ClientboundSetCarriedItemPacket p && Minecraft.getInstance().player != null) {
            Minecraft.getInstance().player.getInventory().selected = p.slot();
        }
    }

    /** The player signs the writable book in inventory slot {@code slot} with its title and written pages: it becomes a written book. */
    public void signBook(FilteredText title, List<FilteredText> pages, int slot) {
        MixinCallbacks.inject(ServerGamePacketListenerImpl.class, "signBook", "HEAD", this, new CallbackInfo("signBook", false), title, pages, slot);
        if (player.getInventory().getItem(slot).is(Items.WRITABLE_BOOK)) player.getInventory().setItem(slot, new ItemStack(Items.WRITTEN_BOOK));
    }
}
