package games.brennan.dungeontrain.compat.jade;

import games.brennan.dungeontrain.block.PhotographFrameBlock;
import games.brennan.dungeontrain.event.LiveEyeContainerEvents;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.DecoratedPotBlockEntity;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

/**
 * Jade plugin: forwards a server-side "the player looked at this" signal to
 * {@link LiveEyeContainerEvents} for container block entities and decorated pots,
 * and registers the client render callbacks and the photo frame tooltip.
 */
@WailaPlugin("dungeontrain")
public final class LiveEyeJadePlugin implements IWailaPlugin {

    @Override
    public void register(IWailaCommonRegistration registration) {
        registration.registerBlockDataProvider(LiveEyeProvider.INSTANCE, BaseContainerBlockEntity.class);
        registration.registerBlockDataProvider(LiveEyeProvider.INSTANCE, DecoratedPotBlockEntity.class);
    }

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        registration.addBeforeRenderCallback(LiveEyeJadeClient.INSTANCE);
        registration.addAfterRenderCallback(LiveEyeJadeClient.INSTANCE);
        InfestedBlockJadeClient.register(registration);
        registration.registerBlockComponent(PhotoFrameJadeProvider.INSTANCE, PhotographFrameBlock.class);
    }

    /**
     * Server-side provider — Jade invokes this on the server when a player
     * is looking at a registered block entity. We only forward to the
     * event handler; we don't push any tooltip data back.
     */
    enum LiveEyeProvider implements IServerDataProvider<BlockAccessor> {
        INSTANCE;

        private static final ResourceLocation UID =
            ResourceLocation.fromNamespaceAndPath("dungeontrain", "live_eye_resolve");

        @Override
        public void appendServerData(CompoundTag data, BlockAccessor accessor) {
            if (!(accessor.getPlayer() instanceof ServerPlayer player)) return;
            if (!(accessor.getLevel() instanceof ServerLevel serverLevel)) return;
            LiveEyeContainerEvents.see(player, serverLevel, accessor.getPosition());
        }

        @Override
        public ResourceLocation getUid() { return UID; }

        @Override
        public int getDefaultPriority() { return -1000; }
    }
}
