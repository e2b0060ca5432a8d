// Stand-in for the Piglin Proliferation mod: its buckler (piglinproliferation:buckler), which a piglin brute
// spawns holding in an empty off hand and drops when it dies.
package piglinproliferation;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

public final class PiglinProliferation {
    public static final Item BUCKLER = BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("piglinproliferation", "buckler"), new Item());

    static {
        NeoForge.EVENT_BUS.addListener(FinalizeSpawnEvent.class, event -> {
            if (event.getEntity() instanceof PiglinBrute brute && brute.getOffhandItem().isEmpty()) {
                brute.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(BUCKLER));
                brute.setDropChance(EquipmentSlot.OFFHAND, 1f);
            }
        });
    }

    private PiglinProliferation() {}
}
