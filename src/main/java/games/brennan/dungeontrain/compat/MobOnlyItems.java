package games.brennan.dungeontrain.compat;

import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;

/**
 * Keep mob-only mod items out of the player's hands and inventory.
 *
 * <p>Drops are filtered at {@link EventPriority#LOWEST} so the removal sees what
 * other {@code LivingDropsEvent} handlers have added.</p>
 */
@EventBusSubscriber(modid = "dungeontrain")
public final class MobOnlyItems {

    private MobOnlyItems() {}

    /** Remove mob-only items from mob death drops. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDrops(LivingDropsEvent event) {
        event.getDrops().removeIf(drop -> DisabledModContent.isMobOnlyItem(drop.getItem()));
    }

    /** Refuse pickup of mob-only items. Creative-mode players are exempt. */
    @SubscribeEvent
    public static void onPickup(ItemEntityPickupEvent.Pre event) {
        if (event.getPlayer().isCreative()) return;
        ItemStack stack = event.getItemEntity().getItem();
        if (DisabledModContent.isMobOnlyItem(stack)) {
            event.setCanPickup(TriState.FALSE);
        }
    }
}
