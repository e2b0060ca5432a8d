/*
 * Adds a contribute panel to the death screen through screen-init, client-tick, render and
 * mouse-press events. onInit runs on every layout of a DeathScreen. For a newly seen screen it
 * builds the panel, starts fetching the links and refreshes the rewards summary. It then moves
 * each button to the left quarter and lays the panel out in the right half. The panel, its host
 * screen and the link flag are shared static state. The tick re-lays the host when the link
 * appears or disappears, and render and left clicks reach the panel only while that host is the
 * screen passed in.
 */
package games.brennan.dungeontrain.client.support;

import games.brennan.dungeontrain.client.links.OfficialLinks;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Puts the {@link ContributePanel} on the death screen: the panel takes the
 * right-hand column and the screen's own buttons move to the left one.
 */
@EventBusSubscriber(modid = "dungeontrain", value = Dist.CLIENT)
public final class DeathContribute {

    static final String SURFACE = "death";
    private static final int TOP = 58;
    private static final int MARGIN = 20;

    /** The panel of the death screen showing, kept across layouts so its arrow pick stays. */
    @Nullable private static ContributePanel panel;
    /**
     * Compared by identity, so a re-init of the same death screen keeps the panel while a new
     * death screen gets a fresh one.
     */
    @Nullable private static Screen host;
    private static boolean laidWithLinks;

    private DeathContribute() {}

    @SubscribeEvent
    public static void onInit(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof DeathScreen screen)) return;
        Minecraft mc = Minecraft.getInstance();
        if (host != screen) {
            host = screen;
            panel = new ContributePanel(screen, SURFACE, ContributePanel.Style.DEATH,
                    () -> screen.init(mc, screen.width, screen.height));
            OfficialLinks.ensureFetched();
            CommunityRewardsScreen.refreshSummary(screen);
        }
        // The panel starts 10 px right of centre: on a 400-wide screen x is 210 and the panel is
        // 400 - 210 - 20 = 170 wide.
        int x = screen.width / 2 + MARGIN / 2;
        for (GuiEventListener l : event.getListenersList()) {
            // Each button is centred on the left quarter but kept 10 px from the edge: on a
            // 400-wide screen a 200-wide button gets 100 - 100 = 0, clamped to 10.
            if (l instanceof Button b) b.setX(Math.max(MARGIN / 2, screen.width / 4 - b.getWidth() / 2));
        }
        laidWithLinks = OfficialLinks.rewardsPay() != null;
        panel.layout(mc.font, x, TOP, screen.width - x - MARGIN, event::addListener);
    }

    /** The links landed after the panel was laid out: lay it out with them. */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // onInit resets laidWithLinks, so this re-init fires once per change and only while the
        // host is still the screen shown.
        if (host != null && mc.screen == host && laidWithLinks != (OfficialLinks.rewardsPay() != null)) {
            host.init(mc, host.width, host.height);
        }
    }

    @SubscribeEvent
    public static void onRender(ScreenEvent.Render.Post event) {
        if (event.getScreen() != host || panel == null) return;
        panel.render(event.getGuiGraphics(), Minecraft.getInstance().font, event.getMouseX(), event.getMouseY());
    }

    @SubscribeEvent
    public static void onClick(ScreenEvent.MouseButtonPressed.Pre event) {
        if (event.getScreen() != host || panel == null || event.getButton() != 0) return;
        // Only the left button reaches the panel; cancelling stops the death screen from also
        // handling a click the panel used.
        if (panel.mouseClicked(Minecraft.getInstance().font, event.getMouseX(), event.getMouseY())) event.setCanceled(true);
    }
}
