package games.brennan.dungeontrain.editor;

/** Whether a row's block is placed switched on, off, or as it was captured. */
public record VariantActive(Mode mode) {
    public static final VariantActive AS_CAPTURED = new VariantActive(Mode.AS_CAPTURED);

    public enum Mode { AS_CAPTURED, ON, OFF }
}
