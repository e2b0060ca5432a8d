package games.brennan.dungeontrain.item;

import net.mehvahdjukaar.vista.common.cassette.ITvCassette;
import net.minecraft.world.item.Item;

/**
 * The live broadcaster: a Vista cassette that, seated in a television, plays the live
 * stream instead of a recording. One item per stream, the first or the second.
 */
public final class LiveCassetteItem extends Item implements ITvCassette {
    private final boolean second;

    public LiveCassetteItem(boolean second) {
        this.second = second;
    }

    /** {@code true} for the second-stream cassette. */
    public boolean isSecond() {
        return second;
    }
}
