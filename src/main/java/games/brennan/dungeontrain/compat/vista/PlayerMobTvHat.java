package games.brennan.dungeontrain.compat.vista;

import games.brennan.dungeontrain.compat.EchoIdentity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Mobs occasionally wear a Vista {@code vista:television} as a helmet.
 */
public final class PlayerMobTvHat {

    /** 1 in N mobs wears a TV. */
    static final int ONE_IN = 15;

    /** Drop chance of the worn TV helmet. */
    private static final float VANILLA_DROP_CHANCE = 0.085f;

    private PlayerMobTvHat() {}

    /** Whether one mob rolls the TV. */
    static boolean rolls(RandomSource rng) {
        return rng.nextInt(ONE_IN) == 0;
    }

    /**
     * Maybe put a TV helmet on {@code mob}. Mobs for which
     * {@link EchoIdentity} finds a source player are skipped.
     */
    public static void maybeWear(Mob mob, RandomSource rng) {
        if (EchoIdentity.sourcePlayer(mob).isPresent()) return;
        if (!rolls(rng)) return;
        Item tv = BuiltInRegistries.ITEM.get(TvBlocks.TV_ID);
        if (tv == Items.AIR) return; // TV item not registered
        mob.setItemSlot(EquipmentSlot.HEAD, new ItemStack(tv));
        mob.setDropChance(EquipmentSlot.HEAD, VANILLA_DROP_CHANCE);
    }
}
