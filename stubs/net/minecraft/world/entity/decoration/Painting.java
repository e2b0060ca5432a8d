// Stand-in for Minecraft's Painting: a hanging picture showing one of the painting variants, chosen at random.
package net.minecraft.world.entity.decoration;

import java.util.concurrent.ThreadLocalRandom;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Painting extends Entity {
    private final Holder<PaintingVariant> variant =
            new Holder.Reference<>(PaintingVariants.ALL.get(ThreadLocalRandom.current().nextInt(PaintingVariants.ALL.size())));

    public Painting(EntityType<? extends Painting> type, Level level) {
        super(type, level);
    }

    public Holder<PaintingVariant> getVariant() { return variant; }
}
