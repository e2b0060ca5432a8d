package games.brennan.dungeontrain.client.live;

import games.brennan.dungeontrain.moderation.LiveWordList;
import games.brennan.dungeontrain.moderation.TextCensor;

import net.minecraft.client.gui.components.EditBox;

/** Warns while typing: text with a word the live word list censors turns red in the field. */
public final class LiveTextCensorClient {

    static final int NORMAL = 0xE0E0E0;
    static final int CENSORED = 0xFF5555;

    private LiveTextCensorClient() {}

    public static void checkTyped(EditBox box) {
        boolean hit = !TextCensor.censor(box.getValue(), LiveWordList.effective()).hits().isEmpty();
        box.setTextColor(hit ? CENSORED : NORMAL);
    }
}
