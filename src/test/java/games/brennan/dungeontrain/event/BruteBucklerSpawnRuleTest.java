/*
 * Checks that the spawn rule for a piglin brute removes an offhand buckler only when the brute
 * comes from a spawn egg or a dispenser. Each case creates a brute, sets its offhand item, and
 * posts FinalizeSpawnEvent on the event bus with a given spawn type. The test then reads the
 * offhand back.
 */
package games.brennan.dungeontrain.event;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import games.brennan.dungeontrain.TestGame;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import org.junit.jupiter.api.Test;

class BruteBucklerSpawnRuleTest {

    /**
     * The brute is created in the overworld but never added to it. The event is posted by hand, so
     * only the listeners of that event act on it.
     */
    private static PiglinBrute spawn(ItemStack offhand, MobSpawnType why) {
        PiglinBrute brute = EntityType.PIGLIN_BRUTE.create(TestGame.get().server().overworld());
        brute.setItemInHand(net.minecraft.world.InteractionHand.OFF_HAND, offhand);
        NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(brute, why));
        return brute;
    }

    @Test
    void eggAndDispenserBrutesLoseOnlyTheBuckler() {
        TestGame.get();
        // The buckler is looked up by its registry id, "piglinproliferation:buckler".
        Item buckler = BuiltInRegistries.ITEM.get(ResourceLocation.parse("piglinproliferation:buckler"));
        assertTrue(spawn(new ItemStack(buckler), MobSpawnType.SPAWN_EGG).getOffhandItem().isEmpty());
        assertTrue(spawn(new ItemStack(buckler), MobSpawnType.DISPENSER).getOffhandItem().isEmpty());
        // A naturally spawned brute keeps its buckler.
        assertFalse(spawn(new ItemStack(buckler), MobSpawnType.NATURAL).getOffhandItem().isEmpty());
        // Any other offhand item stays, even on a spawn-egg brute.
        assertFalse(spawn(new ItemStack(Items.DIAMOND), MobSpawnType.SPAWN_EGG).getOffhandItem().isEmpty());
    }
}
