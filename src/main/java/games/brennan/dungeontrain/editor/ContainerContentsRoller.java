/*
 * Turns a loot pool into item stacks. It draws a fill count, then makes that many weighted picks,
 * and each pick is resolved to a registered item.
 */
package games.brennan.dungeontrain.editor;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Rolls a loot pool into stacks, the same each time for the same seed, position, carriage and difficulty. */
public final class ContainerContentsRoller {
    private ContainerContentsRoller() {}

    public static List<ItemStack> rollStacks(ContainerContentsPool pool, int slots, BlockPos localPos, long seed,
                                             int carriageIndex, int diffIndex, HolderLookup.Provider registries) {
        List<ItemStack> out = new ArrayList<>();
        int total = pool.totalWeight();
        if (total <= 0) return out;
        // The carriage index is shifted 20 bits and the difficulty index 40, so each lands in its
        // own bits of the seed; the local position's hash is scaled by 31.
        Random random = new Random(seed ^ localPos.hashCode() * 31L ^ (long) carriageIndex << 20 ^ (long) diffIndex << 40);
        // The roll count is fillMin plus 0..(fillMax−fillMin), so a 1..3 range gives 1, 2 or 3
        // rolls. If fillMax is below fillMin, the bound is clamped to 1 and exactly fillMin rolls
        // are made.
        int rolls = pool.fillMin() + random.nextInt(Math.max(1, pool.fillMax() - pool.fillMin() + 1));
        // Stops early once every slot is filled.
        for (int r = 0; r < rolls && out.size() < slots; r++) {
            int pick = random.nextInt(total);
            for (ContainerContentsEntry e : pool.entries()) {
                // Walks the cumulative weights. With weights 2 and 1 (total 3), picks 0 and 1 land
                // on the first entry; pick 2 falls to 0 after the first entry and to −1 on the
                // second.
                pick -= e.weight();
                if (pick >= 0) continue;
                // An air entry or an unknown id still uses up the roll but adds nothing, so air's
                // weight is the chance of an empty draw; counts below 1 become 1.
                Item item = e.isAir() ? null : resolveItem(e.itemId());
                if (item != null) out.add(new ItemStack(item, Math.max(1, e.count())));
                break;
            }
        }
        return out;
    }

    /** The registered item of an id, or null for air or an unknown id. */
    @Nullable
    public static Item resolveItem(String itemId) {
        ResourceLocation id = ResourceLocation.tryParse(itemId);
        // The item registry answers an unknown id with air, which the check below turns into null,
        // the same as an unparseable id.
        Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
        return item == null || item == Items.AIR ? null : item;
    }
}
