// Stand-in for Minecraft's LanguageManager: the language code the player picked (en_us unless set).
package net.minecraft.client.resources.language;

public final class LanguageManager {
    private String selected = "en_us";

    public String getSelected() { return selected; }

    public void setSelected(String code) { selected = code; }
}
