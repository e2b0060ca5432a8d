package games.brennan.dungeontrain.mixin;

import games.brennan.dungeontrain.event.LiveMomentEvents;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.FilteredText;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Hands a book the player signs (a writable book in the slot, as the game checks) to {@link LiveMomentEvents#onBookSigned}, a moment for a live streamer's stream. */
@Mixin(ServerGamePacketListenerImpl.class)
public abstract class BookSigningMixin {

    @Shadow
    public ServerPlayer player;

    @Inject(method = "signBook", at = @At("HEAD"))
    private void dungeontrain$shareSignedBook(FilteredText title, List<FilteredText> pages, int slot, CallbackInfo ci) {
        if (!player.getInventory().getItem(slot).is(Items.WRITABLE_BOOK)) return;
        LiveMomentEvents.onBookSigned(player, title.raw(), pages.stream().map(FilteredText::raw).toList());
    }
}
