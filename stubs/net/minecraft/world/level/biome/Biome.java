// Stand-in for Minecraft's Biome: its temperature decides whether rain falls as rain or snow.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

public record Biome(String name, float temperature) {
    public enum Precipitation { NONE, RAIN, SNOW }

    public Precipitation getPrecipitationAt(BlockPos pos) { return temperature < 0.15F ? Precipitation.SNOW : Precipitation.RAIN; }
}
