package games.brennan.dungeontrain.compat.jade;

import games.brennan.dungeontrain.block.PhotographFrameBlock;
import games.brennan.dungeontrain.block.entity.PhotographFrameBlockEntity;
import games.brennan.dungeontrain.compat.photo.SharedPhotos;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;

/**
 * Jade tooltip line: the photographer of a photograph placed in a frame,
 * read via {@link SharedPhotos#authorOf}. Shows nothing for an empty frame,
 * a random placeholder, or a photo without an author.
 */
enum PhotoFrameJadeProvider implements IBlockComponentProvider {
    INSTANCE;

    private static final ResourceLocation UID =
        ResourceLocation.fromNamespaceAndPath("dungeontrain", "photo_frame_photographer");

    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
        PhotographFrameBlockEntity frame = PhotographFrameBlock.masterEntity(
            accessor.getLevel(), accessor.getPosition(), accessor.getBlockState());
        if (frame == null || !frame.hasPhoto() || frame.hasRandomPlaceholder()) return;
        String author = SharedPhotos.authorOf(frame.photo());
        if (author.isBlank()) return;
        tooltip.add(Component.translatable("jade.dungeontrain.photo_frame.photographer", author));
    }

    @Override
    public ResourceLocation getUid() {
        return UID;
    }
}
