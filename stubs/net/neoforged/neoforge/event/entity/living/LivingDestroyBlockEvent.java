// Stand-in for NeoForge's LivingDestroyBlockEvent: a living entity is about to break a block; cancelling forbids it.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.event.entity.EntityEvent;

public final class LivingDestroyBlockEvent extends EntityEvent implements ICancellableEvent {
    public LivingDestroyBlockEvent(LivingEntity entity, BlockPos pos, BlockState state) {
        super(entity);
    }
}
