package games.brennan.dungeontrain.editor;

/** The difficulty band (0..1000) in which a mob row may appear; -1 as the max means unbounded. */
public record VariantDifficulty(int min, int max) {
    public static final VariantDifficulty ANY = new VariantDifficulty(0, -1);

    public VariantDifficulty withMin(int min) {
        return new VariantDifficulty(min, max);
    }
}
