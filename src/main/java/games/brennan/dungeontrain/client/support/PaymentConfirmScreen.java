/*
 * A yes/no screen shown before a reward's payment link opens outside the game. tryOpen looks the
 * reward up by target and, when there is one, replaces the current screen with this one; otherwise
 * it returns false and opens nothing. Either answer is logged with the surface and target, opens
 * the URL only on yes, and then goes back to the host screen. Rendering stacks the title, the cost
 * in the chosen display currency and the wrapped URL above the two buttons.
 */
package games.brennan.dungeontrain.client.support;

import games.brennan.dungeontrain.client.analytics.UiAnalytics;
import games.brennan.dungeontrain.client.support.currency.CurrencyFormat;

import java.net.URI;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * The confirmation before giving towards a reward: what is given, for how
 * much, and the link the payment opens outside the game.
 */
public final class PaymentConfirmScreen extends Screen {

    /**
     * The screen restored after either answer.
     */
    private final Screen host;
    private final String surface;
    private final String target;
    private final CommunityRewards.Reward reward;
    private final String url;

    private PaymentConfirmScreen(Screen host, String surface, String target, CommunityRewards.Reward reward, String url) {
        // The reward's translated name fills the title's placeholder.
        super(Component.translatable("gui.dungeontrain.rewards.confirm.title", Component.translatable(reward.nameKey())));
        this.host = host;
        this.surface = surface;
        this.target = target;
        this.reward = reward;
        this.url = url;
    }

    /** Shows the payment confirmation when {@code target} is a reward; false leaves the link to the plain confirmation. */
    public static boolean tryOpen(Screen host, String surface, @Nullable String target, String url) {
        CommunityRewards.Reward reward = CommunityRewards.Reward.byTarget(target);
        // When byTarget finds no reward, the caller keeps the link and shows its own confirmation.
        if (reward == null) return false;
        Minecraft.getInstance().setScreen(new PaymentConfirmScreen(host, surface, target, reward, url));
        return true;
    }

    @Override
    public Component getNarrationMessage() {
        // The URL is spoken along with the title, so narration says where the link leads.
        return Component.literal(title.getString() + " " + url);
    }

    @Override
    protected void init() {
        // Both buttons are 100 wide with a 10 px gap, centred: yes spans from 105 left of centre
        // to 5 left, no from 5 right to 105 right, 20 px below the middle.
        addRenderableWidget(Button.builder(CommonComponents.GUI_YES, b -> answer(true))
                .bounds(width / 2 - 105, height / 2 + 20, 100, 20).build());
        addRenderableWidget(Button.builder(CommonComponents.GUI_NO, b -> answer(false))
                .bounds(width / 2 + 5, height / 2 + 20, 100, 20).build());
    }

    private void answer(boolean yes) {
        // The answer is logged before the link opens, so a no is recorded as well.
        UiAnalytics.confirm(surface, target, yes);
        if (yes) Util.getPlatform().openUri(URI.create(url));
        Minecraft.getInstance().setScreen(host);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // Content starts 40 px above the middle: the title at y, the amount 14 below it, the URL
        // from 28 below.
        int y = height / 2 - 40;
        g.drawString(font, title, (width - font.width(title)) / 2, y, 0xFFFFFF);
        Component amount = CurrencyFormat.amount(reward.costAud(), reward.amountKey());
        g.drawString(font, amount, (width - font.width(amount)) / 2, y + 14, 0xF0B35A);
        // The URL wraps to the screen width less 40. Each wrapped line is drawn 28 below the
        // current y, and y grows by a line height plus 1 after each one.
        for (FormattedCharSequence l : font.split(Component.literal(url), width - 40)) {
            g.drawString(font, l, (width - font.width(l)) / 2, y + 28, 0x5B9BFF, false);
            y += font.lineHeight + 1;
        }
    }
}
