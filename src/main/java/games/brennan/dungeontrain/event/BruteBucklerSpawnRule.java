package games.brennan.dungeontrain.event;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

/**
 * Strip the buckler from a piglin brute spawned by a spawn egg or dispenser.
 */
@EventBusSubscriber(modid = "dungeontrain")
public final class BruteBucklerSpawnRule {

    /** Piglin Proliferation's buckler. */
    static final ResourceLocation BUCKLER = ResourceLocation.fromNamespaceAndPath(
        "piglinproliferation", "buckler");

    private BruteBucklerSpawnRule() {}

    // LOWEST: run after other finalisers so this equipment change is the last word.
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onFinalizeSpawn(FinalizeSpawnEvent event) {
        if (!(event.getEntity() instanceof PiglinBrute brute)) {
            return;
        }
        if (!isEggSpawn(event.getSpawnType())) {
            return;
        }
        if (isBuckler(brute.getOffhandItem())) {
            brute.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        }
    }

    /** The spawn types this rule applies to: spawn eggs and dispensers. */
    static boolean isEggSpawn(MobSpawnType type) {
        return type == MobSpawnType.SPAWN_EGG || type == MobSpawnType.DISPENSER;
    }

    private static boolean isBuckler(ItemStack stack) {
        return !stack.isEmpty()
            && BUCKLER.equals(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }
}
