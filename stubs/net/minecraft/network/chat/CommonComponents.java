// Stand-in for Minecraft's CommonComponents: the shared button labels.
package net.minecraft.network.chat;

/**
 * Fixed English literals here, while the game's labels are translatable.
 */
public final class CommonComponents {
    private CommonComponents() {}

    public static final Component GUI_BACK = Component.literal("Back");
    public static final Component GUI_YES = Component.literal("Yes");
    public static final Component GUI_NO = Component.literal("No");
    public static final Component OPTION_ON = Component.literal("ON");
    public static final Component OPTION_OFF = Component.literal("OFF");

    public static Component optionStatus(boolean on) { return on ? OPTION_ON : OPTION_OFF; }
}
