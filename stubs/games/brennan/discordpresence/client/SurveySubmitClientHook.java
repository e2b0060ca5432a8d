// Stand-in for Discord Presence's survey hook: other mods register a hook, and the survey's submit calls each with its entry and score.
package games.brennan.discordpresence.client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SurveySubmitClientHook {
    private static final List<Hook> HOOKS = new CopyOnWriteArrayList<>();

    private SurveySubmitClientHook() {}

    @FunctionalInterface
    public interface Hook {
        void onSubmit(String entry, int score);
    }

    public static void register(Hook hook) { HOOKS.add(hook); }

    /** The player submits the survey {@code entry} with {@code score}. */
    public static void submit(String entry, int score) {
        for (Hook hook : HOOKS) hook.onSubmit(entry, score);
    }
}
