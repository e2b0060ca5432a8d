package games.brennan.dungeontrain.editor;

/** Which half of a two-high block a row may stand in. */
public record VariantHalf(Mode mode) {
    public static final VariantHalf ANY = new VariantHalf(Mode.ANY);

    public enum Mode { ANY, LOWER, UPPER }
}
