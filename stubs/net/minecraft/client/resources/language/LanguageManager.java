// Stand-in for Minecraft's LanguageManager: the language code the player picked (the options' language, en_us unless set).
package net.minecraft.client.resources.language;

import net.minecraft.client.Minecraft;

public final class LanguageManager {
    public String getSelected() { return Minecraft.getInstance().options.languageCode; }

    public void setSelected(String code) { Minecraft.getInstance().options.languageCode = code; }
}
