package games.brennan.dungeontrain.editor.workbench;

/** The variant plot of a room staged on the workbench. */
public final class WorkbenchVariantPlot {
    private WorkbenchVariantPlot() {}

    public static String keyFor(String stagedId) {
        return "workbench/" + stagedId;
    }
}
