package games.brennan.dungeontrain.track.variant;

/** The kinds of track piece that carry their own variant plots. */
public enum TrackKind {
    /**
     * Each of these four kinds keeps its own set of variant plots.
     */
    TRACK, PILLAR, TUNNEL, PORTAL_ROOM
}
