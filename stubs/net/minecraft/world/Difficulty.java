// Stand-in for Minecraft's Difficulty: the world's difficulty setting.
package net.minecraft.world;

import net.minecraft.network.chat.Component;

/**
 * Display names are literal English text in this stub, whereas Minecraft's are translatable
 * components.
 */
public enum Difficulty {
    PEACEFUL("peaceful", "Peaceful"),
    EASY("easy", "Easy"),
    NORMAL("normal", "Normal"),
    HARD("hard", "Hard");

    private final String key;
    private final String displayName;

    Difficulty(String key, String displayName) {
        this.key = key;
        this.displayName = displayName;
    }

    public String getKey() { return key; }

    public String getSerializedName() { return key; }

    public Component getDisplayName() { return Component.literal(displayName); }
}
