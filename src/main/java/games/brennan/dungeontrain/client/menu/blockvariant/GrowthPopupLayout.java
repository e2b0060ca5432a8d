package games.brennan.dungeontrain.client.menu.blockvariant;

/** The rows of a block-variant popup (growth, condition): a section, its options and where it sits on the panel. */
final class GrowthPopupLayout {
    private GrowthPopupLayout() {}

    /** One popup row: its section, title, option labels, the selected option (-1: none) and its box. */
    record Row(int section, String title, String[] labels, int selected, double left, double right, double bottom, double top) {}
}
