// Stand-in for the Exposure mod's StackedPhotographs: the photographs held by a stack of photographs.
package io.github.mortuusars.exposure.world.item.component;

import java.util.List;
import net.minecraft.world.item.ItemStack;

public record StackedPhotographs(List<ItemStack> photographs) {
    public boolean isEmpty() { return photographs.isEmpty(); }
}
