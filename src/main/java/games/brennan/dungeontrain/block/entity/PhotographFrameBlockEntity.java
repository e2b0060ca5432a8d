/*
 * Holds the photograph item a frame shows, with a flag telling whether that photo is a random
 * placeholder rather than one a player put in.
 */
package games.brennan.dungeontrain.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The photo a frame shows: one a player put in, or a random placeholder. */
public final class PhotographFrameBlockEntity extends BlockEntity {

    private ItemStack photo = ItemStack.EMPTY;
    private boolean randomPlaceholder;

    public PhotographFrameBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public boolean hasPhoto() {
        return !photo.isEmpty();
    }

    public boolean hasRandomPlaceholder() {
        return randomPlaceholder;
    }

    /**
     * Returns the stored stack itself, so changing it changes what the frame holds.
     */
    public ItemStack photo() {
        return photo;
    }

    /**
     * Sets photo and flag together and marks the entity changed; passing ItemStack.EMPTY makes
     * hasPhoto false again.
     */
    public void setPhoto(ItemStack photo, boolean randomPlaceholder) {
        this.photo = photo;
        this.randomPlaceholder = randomPlaceholder;
        setChanged();
    }
}
