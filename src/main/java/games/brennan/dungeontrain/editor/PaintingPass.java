package games.brennan.dungeontrain.editor;

import javax.annotation.Nullable;

import games.brennan.dungeontrain.registry.ModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.decoration.Painting;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;

/**
 * Paintings as variant rows. A painting is an entity, held in a cell by the mod's marker block, which faces the
 * way the painting hangs; the row keeps the marker's state and the painting's artwork.
 */
public final class PaintingPass {
    private PaintingPass() {}

    /** A painting standing on a block, anchored at {@code anchor}, with its artwork. */
    public record Whole(BlockPos anchor, VariantPainting painting) {}

    public static BlockState paintingState(Direction facing) {
        return ModBlocks.PAINTING_MARKER.get().defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, facing);
    }

    public static boolean isPainting(BlockState state) {
        return state.is(ModBlocks.PAINTING_MARKER.get());
    }

    /** The artwork a painting item carries in its entity data ({@code variant}); none leaves it to chance. */
    public static VariantPainting fromItem(ItemStack held, HolderLookup.Provider registries) {
        CustomData data = held.get(DataComponents.ENTITY_DATA);
        VariantPainting painting = data == null ? null : VariantPainting.parse(data.copyTag().getString("variant"));
        return painting == null ? VariantPainting.NONE : normalise(painting, registries);
    }

    /** The artwork if the painting variant registry holds it, else none. */
    public static VariantPainting normalise(VariantPainting painting, HolderLookup.Provider registries) {
        if (painting.isDefault()) return painting;
        return registries.lookupOrThrow(Registries.PAINTING_VARIANT)
                .get(ResourceKey.create(Registries.PAINTING_VARIANT, ResourceLocation.parse(painting.id())))
                .isPresent() ? painting : VariantPainting.NONE;
    }

    /** The painting hanging in the block at {@code pos}, or null. */
    @Nullable
    public static Whole whole(ServerLevel level, BlockPos pos) {
        return level.getEntitiesOfClass(Painting.class, new AABB(pos)).stream().findFirst()
                .map(p -> new Whole(p.blockPosition(), p.getVariant().unwrapKey()
                        .map(k -> new VariantPainting(k.location().toString())).orElse(VariantPainting.NONE)))
                .orElse(null);
    }
}
