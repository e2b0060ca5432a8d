package games.brennan.dungeontrain.train;

/**
 * Plain version of the mod's train: the size of one carriage of the world's trains, in blocks
 * (length along the track, width across it, height of its shell above the floor).
 */
public record CarriageDims(int length, int width, int height) {

    /** The dims a new world gets. */
    public static final CarriageDims DEFAULT = new CarriageDims(9, 5, 4);
}
