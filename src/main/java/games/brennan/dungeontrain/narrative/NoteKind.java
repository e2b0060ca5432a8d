package games.brennan.dungeontrain.narrative;

/** Kinds of narrative notes; a DEATH note tells of a player's death. */
public enum NoteKind {
    DEATH
}
