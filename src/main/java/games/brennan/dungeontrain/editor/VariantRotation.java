package games.brennan.dungeontrain.editor;

/** How a row turns when it is placed: not at all, at random, locked to one direction, or one of several (a mask of 45° slots). */
public record VariantRotation(Mode mode, int dirMask) {
    public static final VariantRotation NONE = new VariantRotation(Mode.NONE, 0);

    public enum Mode { NONE, RANDOM, LOCK, OPTIONS }
}
