package games.brennan.dungeontrain.client.live;

import games.brennan.dungeontrain.config.LiveFeedClientConfig;

import java.util.List;

/**
 * Chooses how the worn-TV head viewer shows the main and second streams (main only, second
 * only, or both stacked) and lays the chosen panes out on screen.
 * <p>
 * {@code BOTH} is the default and stacks the two panels, first above second. Clicking a panel
 * while both show switches to that one alone; clicking again returns to both.
 */
public final class HeadViewerPanes {

    /** Vertical gap in GUI px between the stacked panels. */
    static final int GAP = 8;

    /** Memory value recorded when the worn item is not a TV. */
    static final int NOT_TV = -2;
    /** How long a click's expected memory change is waited for before observations win again. */
    static final long PENDING_MS = 2000L;

    private static volatile Choice choice = Choice.BOTH;
    private static volatile int wornMemory = -1;
    private static volatile int pendingMemory = -1;
    private static volatile long pendingAtMs;

    private HeadViewerPanes() {}

    /** On-screen panel arrangement. */
    public enum Choice {
        /** Both streams stacked, first above second. */
        BOTH,
        /** Main stream only. */
        MAIN_ONLY,
        /** Second stream only. */
        SECOND_ONLY;
    }

    /** One drawable panel: the slot it shows and where. */
    public record Pane(boolean second, LiveHeadViewer.Box box) {}

    /**
     * The arrangement a worn item should get fresh: a tuned slot wins, otherwise the setting's
     * option decides.
     */
    static Choice choiceFor(int memory, LiveFeedClientConfig.WornTvStreams option) {
        return switch (memory) {
            case 1 -> Choice.MAIN_ONLY;
            case 2 -> Choice.SECOND_ONLY;
            default -> switch (option) {
                case STREAM_1 -> Choice.MAIN_ONLY;
                case STREAM_2 -> Choice.SECOND_ONLY;
                case BOTH -> Choice.BOTH;
            };
        };
    }

    /**
     * A worn-state observation. A change of the worn memory resets the arrangement to the
     * default for that memory; while a click's expected memory is pending, other observations
     * are ignored until it arrives or {@link #PENDING_MS} has passed.
     */
    public static void wearing(boolean isTv, int memory, LiveFeedClientConfig.WornTvStreams option, long nowMs) {
        int seen = isTv ? memory : NOT_TV;
        if (pendingMemory >= 0) {
            if (seen == pendingMemory) {
                wornMemory = seen;
                pendingMemory = -1;
            } else if (nowMs - pendingAtMs >= PENDING_MS) {
                pendingMemory = -1;
            } else {
                return;
            }
        }
        if (seen == wornMemory) return;
        wornMemory = seen;
        choice = choiceFor(isTv ? memory : 0, option);
    }

    /** The arrangement a fitted layout should currently draw. */
    public static Choice choice() {
        return choice;
    }

    /** Back to the startup defaults. */
    public static void reset() {
        choice = Choice.BOTH;
        wornMemory = -1;
        pendingMemory = -1;
    }

    /**
     * The panes to draw for the current arrangement, using 16:9 for both slots. Without a live
     * second stream the arrangement is reset first.
     */
    public static List<Pane> current(int guiWidth, int guiHeight, int boxWidth, boolean secondLive, boolean atMaxSize) {
        return current(guiWidth, guiHeight, boxWidth, secondLive, atMaxSize, 1.7777778f, 1.7777778f);
    }

    /** Same as {@link #current}, with explicit per-slot aspect ratios. */
    public static List<Pane> current(int guiWidth, int guiHeight, int boxWidth, boolean secondLive, boolean atMaxSize,
                                     float mainRatio, float secondRatio) {
        if (!secondLive) reset();
        return panes(guiWidth, guiHeight, boxWidth, secondLive, atMaxSize, choice, mainRatio, secondRatio);
    }

    /**
     * Whether the two panels fit on screen when stacked. Never at the maximum widget size;
     * otherwise the stacked bottom plus a margin must stay within the GUI height.
     */
    public static boolean twoFit(int guiWidth, int guiHeight, int boxWidth, boolean atMaxSize,
                                 float mainRatio, float secondRatio) {
        if (atMaxSize) return false;
        LiveHeadViewer.Box second = stacked(guiWidth, boxWidth, mainRatio, secondRatio);
        int bottom = second.y() + second.h() + 1 + 3 + 20;
        return bottom <= guiHeight;
    }

    /** The drawable panes using 16:9 for both slots. */
    static List<Pane> panes(int guiWidth, int guiHeight, int boxWidth, boolean secondLive, boolean atMaxSize, Choice choice) {
        return panes(guiWidth, guiHeight, boxWidth, secondLive, atMaxSize, choice, 1.7777778f, 1.7777778f);
    }

    /** The drawable panes for an arrangement with explicit per-slot aspect ratios. */
    static List<Pane> panes(int guiWidth, int guiHeight, int boxWidth, boolean secondLive, boolean atMaxSize, Choice choice,
                            float mainRatio, float secondRatio) {
        LiveHeadViewer.Box first = LiveHeadViewer.layout(guiWidth, boxWidth, mainRatio);
        if (!secondLive) return List.of(new Pane(false, first));
        if (choice == Choice.SECOND_ONLY) {
            return List.of(new Pane(true, LiveHeadViewer.layout(guiWidth, boxWidth, secondRatio)));
        }
        // MAIN_ONLY is always the first slot; BOTH falls back to it when the stack does not fit.
        if (choice == Choice.MAIN_ONLY || !twoFit(guiWidth, guiHeight, boxWidth, atMaxSize, mainRatio, secondRatio)) {
            return List.of(new Pane(false, first));
        }
        return List.of(new Pane(false, first), new Pane(true, stacked(guiWidth, boxWidth, mainRatio, secondRatio)));
    }

    /** The second panel's bounds when stacked: below the first panel plus the GAP. */
    private static LiveHeadViewer.Box stacked(int guiWidth, int boxWidth, float mainRatio, float secondRatio) {
        LiveHeadViewer.Box first = LiveHeadViewer.layout(guiWidth, boxWidth, mainRatio);
        LiveHeadViewer.Box secondAlone = LiveHeadViewer.layout(guiWidth, boxWidth, secondRatio);
        int secondTop = first.y() + first.h() + 2 + GAP;
        return new LiveHeadViewer.Box(first.x(), secondTop, boxWidth, secondAlone.h());
    }

    /**
     * The choice a click leads to: on the stacked pair a panel opens alone by its slot; a click
     * on a single panel returns to both; a click off the panels changes nothing.
     */
    static Choice click(List<Pane> panes, Choice choice, double x, double y) {
        for (Pane p : panes) {
            if (!LiveHeadViewer.contains(p.box(), x, y)) continue;
            if (choice == Choice.BOTH) return p.second() ? Choice.SECOND_ONLY : Choice.MAIN_ONLY;
            return Choice.BOTH;
        }
        return choice;
    }

    /**
     * Applies a click against the given panes. True when the arrangement changed; the matching
     * memory then becomes pending for {@link #wearing}.
     */
    public static boolean apply(List<Pane> panes, double x, double y, long nowMs) {
        Choice next = click(panes, choice, x, y);
        if (next == choice) return false;
        choice = next;
        pendingMemory = memoryOf(next);
        pendingAtMs = nowMs;
        return true;
    }

    /** The stream memory an arrangement implies: a single slot shows that memory, a stack shows 0. */
    static int memoryOf(Choice c) {
        return switch (c) {
            case BOTH -> 0;
            case MAIN_ONLY -> 1;
            case SECOND_ONLY -> 2;
        };
    }
}
