package games.brennan.dungeontrain.compat.photo.album;

/** The photo album's pictures, kept like the stash's: one {@code <hash>.png} each in the {@code album} folder. */
public final class AlbumStore extends StashPhotoStore {

    private static final AlbumStore INSTANCE = new AlbumStore();

    private AlbumStore() {
        super("album");
    }

    public static AlbumStore get() {
        return INSTANCE;
    }
}
