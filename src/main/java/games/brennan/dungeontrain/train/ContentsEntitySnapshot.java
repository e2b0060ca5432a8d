package games.brennan.dungeontrain.train;

import java.util.List;

import net.minecraft.nbt.CompoundTag;

/**
 * Plain version of the mod's train: the entities a carriage group held when it left the level,
 * each saved with its ship-space position ({@code DtDespawnShipPos}) and yaw ({@code DtDespawnShipYRot}).
 */
public record ContentsEntitySnapshot(List<CompoundTag> entities) {
}
