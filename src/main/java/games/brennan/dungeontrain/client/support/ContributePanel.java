package games.brennan.dungeontrain.client.support;

import games.brennan.dungeontrain.client.analytics.UiAnalytics;
import games.brennan.dungeontrain.client.links.OfficialLinks;
import games.brennan.dungeontrain.client.live.life.LiveRewards;
import games.brennan.dungeontrain.client.menu.ColorTintedButton;
import games.brennan.dungeontrain.client.support.currency.CurrencyFormat;
import games.brennan.dungeontrain.narrative.PluralRules;
import games.brennan.dungeontrain.narrative.PriorityBookMessage;

import java.net.URI;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;

/**
 * The contribution section: support tiers (or the two open-ended options
 * when tiers aren't available), a featured reward card with arrows to step
 * through the rewards, a "see all" button and a footer of links.
 *
 * <p>{@link #measure} runs the same layout without adding widgets, so a
 * screen can size itself before it lays out. Links open behind a
 * confirmation screen.</p>
 */
public final class ContributePanel {

    public enum Style {
        /** Footer includes the affiliate line. */
        PAGE(24, 0xFF8A8A8A, 0xFFCACACA, true),
        /** Taller tier buttons, no affiliate line in the footer. */
        DEATH(26, 0xFF8A7C60, 0xFFC7BDA7, false);

        final int tierH;
        final int label;
        final int text;
        final boolean affiliate;

        Style(int tierH, int label, int text, boolean affiliate) {
            this.tierH = tierH;
            this.label = label;
            this.text = text;
            this.affiliate = affiliate;
        }
    }

    /** Button tints as r, g, b. */
    static final float[] TINT_BLUE = {0.35f, 0.62f, 1.0f};
    static final float[] TINT_PURPLE = {0.72f, 0.50f, 1.0f};
    static final float[] TINT_GREEN = {0.30f, 0.80f, 0.35f};
    static final float[] TINT_ORANGE = {1.0f, 0.47f, 0.38f};

    private static final int GAP = 6;
    private static final int LABEL_GAP = 4;
    private static final int CARD_PAD = 6;
    private static final int GIVE_W = 88;
    private static final int GIVE_H = 20;
    private static final int SMALL_H = 16;

    private static final int COLOUR_WHITE = 0xFFFFFFFF;
    private static final int COLOUR_YOU = 0xFF8FE08A;
    private static final int COLOUR_ON = 0xFF8FE08A;
    private static final int COLOUR_REWARDS_TITLE = 0xB99BF0;
    private static final int COLOUR_GIVE_NOTE = 0xFFF0B35A;
    private static final int COLOUR_CARD = 0x306D4B9C;
    private static final int COLOUR_CARD_EDGE = 0xFF4A3F66;
    private static final int COLOUR_FEATURED_EDGE = 0xFF8FE08A;
    private static final int COLOUR_LINK = 0x5B9BFF;

    private static final String LINK_DONATE = "dungeontrain:contribute/donate";
    private static final String LINK_PATREON = "dungeontrain:contribute/patreon";
    private static final String LINK_AFFILIATE = "dungeontrain:contribute/affiliate";

    private final Screen host;
    private final String surface;
    private final Style style;
    private final Runnable relayout;

    /** Plain text: layout positions only. */
    private record Text(FormattedCharSequence line, int x, int y, int colour, boolean centred) {}

    private final List<Text> texts = new ArrayList<>();
    private final List<FormattedCharSequence> footerLines = new ArrayList<>();
    private int footerX;
    private int footerY;
    private int footerW;
    /** The reward card's rectangle, kept so {@link #render} can fill and outline it. */
    private int cardX;
    private int cardY;
    private int cardW;
    private int cardH;
    /** The card's own text, tagged so the slide moves it as a group
     *  while the page-wide {@link #texts} list stays put. */
    private final List<Text> cardTexts = new ArrayList<>();
    /** The manual override, as an index into {@code FEATURE_ORDER}. */
    private int pick = -1;
    // Slide state: the new card glides in from the side of the step
    // (direction is +1 for next, -1 for prev).
    private int slideDir;
    private long slideStartMs;
    private static final long SLIDE_MS = 180L;
    /** The card's Give button, so the slide can hide it while the
     *  card is mid-air. */
    @Nullable private Button giveOnCard;
    /** Gap between the card and each arrow. */
    private static final int ARROW_GAP = 5;
    private static final int COLOUR_ARROW = 0xFFB9A8E0;
    private static final int COLOUR_ARROW_HOVER = 0xFFFFFFFF;
    private int arrowY;
    private int leftArrowX;
    private int rightArrowX;
    private int arrowCurrent;
    /** The reward's icon, drawn inset at the card's left, slid with the text. */
    private static final int ICON = 16;
    private static final int ICON_GAP = 5;
    @Nullable private CommunityRewards.Reward cardIcon;
    private int cardIconX;
    private int cardIconY;
    /** The featured tier's rectangle, stroked so the eye goes to it. */
    private int featX;
    private int featY;
    private int featW;
    private int featH;

    public ContributePanel(Screen host, String surface, Style style, Runnable relayout) {
        this.host = host;
        this.surface = surface;
        this.style = style;
        this.relayout = relayout;
    }

    /** The height {@link #layout} would use, laying out no widgets. */
    public int measure(Font font, int w) {
        return run(font, 0, 0, w, null);
    }

    public int layout(Font font, int x, int y, int w, Consumer<AbstractWidget> add) {
        // Lay out again once the credit counts refresh, if this screen is
        // still showing.
        BookCredits.refresh(() -> {
            if (Minecraft.getInstance().screen == host) relayout.run();
        });
        return run(font, x, y, w, add);
    }

    private int run(Font font, int x, int y, int w, @Nullable Consumer<AbstractWidget> add) {
        boolean commit = add != null;
        if (commit) {
            texts.clear();
            cardTexts.clear();
            cardIcon = null;
            giveOnCard = null;
            footerLines.clear();
            featW = 0;
        }
        final int lh = font.lineHeight;
        int top = y;

        // The boosts line, shown only while boosts remain.
        int boosts = BookCredits.boostsLeftOrEstimate();
        if (boosts > 0) {
            for (FormattedCharSequence l : font.split(PriorityBookMessage.waiting(locale(), boosts), w)) {
                if (commit) texts.add(new Text(l, x + w / 2, y, COLOUR_YOU, true));
                y += lh + 1;
            }
            y += GAP;
        }

        boolean tiers = PaymentLinks.tiersAvailable();
        if (tiers) {
            y = label(font, Component.translatable("gui.dungeontrain.contribute.group.dev"), x, y, w, commit);
            SupportTier[] all = SupportTier.values();
            int each = (w - GAP * (all.length - 1)) / all.length;
            for (int i = 0; i < all.length; i++) {
                SupportTier tier = all[i];
                int bx = x + i * (each + GAP);
                if (commit) {
                    Button b = new ColorTintedButton(bx, y, each, style.tierH,
                            CurrencyFormat.amount(tier.audAmount(), tier.shortKey()),
                            TINT_BLUE[0], TINT_BLUE[1], TINT_BLUE[2],
                            b2 -> openLink(PaymentLinks.tierUrl(tier), tier.analyticsTarget()));
                    b.setTooltip(Tooltip.create(Component.translatable(tier.tooltipKey())));
                    add.accept(b);
                    // The tier name, centred under its button.
                    FormattedCharSequence name = Component.translatable(tier.nameKey()).getVisualOrderText();
                    texts.add(new Text(name, bx + each / 2, y + style.tierH + 3, style.text, true));
                    // The middle tier is the featured one.
                    if (i == all.length / 2) {
                        featX = bx; featY = y; featW = each; featH = style.tierH;
                    }
                }
            }
            y += style.tierH + 3 + lh + GAP + 2;
        } else {
            // Without tiers, offer the two open-ended options.
            if (commit) {
                int each = (w - GAP) / 2;
                add.accept(openEndedButton(x, y, each, GIVE_H, true));
                add.accept(openEndedButton(x + each + GAP, y, each, GIVE_H, false));
            }
            y += GIVE_H + (style == Style.PAGE ? GAP + 2 : 8);
        }

        y = rewardCard(font, x, y, w, commit, add);

        if (commit) {
            // Opens the full rewards browser.
            Button seeAll = new ColorTintedButton(x, y, w, SMALL_H,
                    Component.translatable("gui.dungeontrain.contribute.see_all"),
                    TINT_PURPLE[0], TINT_PURPLE[1], TINT_PURPLE[2],
                    b -> openRewards());
            add.accept(seeAll);
        }
        y += SMALL_H + GAP + 2;

        List<FormattedCharSequence> footer = font.split(footer(tiers), w);
        if (commit) {
            footerLines.addAll(footer);
            footerX = x;
            footerY = y;
            footerW = w;
        }
        y += footer.size() * (lh + 1);
        return y - top;
    }

    /** A wrapped section label plus breathing room; returns the next y. */
    private int label(Font font, Component text, int x, int y, int w, boolean commit) {
        for (FormattedCharSequence l : font.split(text, w)) {
            if (commit) texts.add(new Text(l, x, y, style.label, false));
            y += font.lineHeight;
        }
        return y + LABEL_GAP;
    }

    private int rewardCard(Font font, int x, int y, int w, boolean commit, Consumer<AbstractWidget> add) {
        // Section header: the uppercased, bold rewards title, then the
        // "everyone" group.
        Component title = Component.literal(Component.translatable("gui.dungeontrain.rewards.title")
                .getString().toUpperCase(javaLocale()))
                .withStyle(st -> st.withBold(true).withColor(COLOUR_REWARDS_TITLE));
        y = label(font, Component.empty()
            .append(title)
            .append(" · ")
            .append(Component.translatable("gui.dungeontrain.contribute.group.everyone")), x, y, w, commit);

        long now = System.currentTimeMillis();
        LiveRewards state = LiveRewards.latest();
        // A pick made with the arrows wins; otherwise the featured reward.
        List<CommunityRewards.Reward> order = CommunityRewards.FEATURE_ORDER;
        CommunityRewards.Reward reward = pick >= 0
                ? order.get(pick)
                : CommunityRewards.featured(state, now);

        final int lh = font.lineHeight;
        // Copy on the left after the icon; the Give button with its note
        // under it on the right.
        Component noteText = Component.translatable("gui.dungeontrain.contribute.keeps_on");
        int sideW = Math.min(w / 3, Math.max(GIVE_W, font.width(noteText) + 2));
        // An icon inset at the left, vertically centred on however many
        // lines the copy wraps to.
        int iconLeft = x + CARD_PAD;
        int textX = iconLeft + ICON + ICON_GAP;
        int textW = w - sideW - CARD_PAD * 3 - ICON - ICON_GAP;
        int sideH = GIVE_H + 2 + lh; // button, then the note under it

        CardLines lines = cardLines(font, reward, state, now, textX, y + CARD_PAD, textW);
        int h = Math.max(lines.bottom() + CARD_PAD * 2 - 1, sideH + CARD_PAD * 2);
        if (commit) {
            cardTexts.addAll(lines.lines());
            cardIcon = reward;
            cardIconX = iconLeft;
            cardIconY = y + CARD_PAD + Math.max(0, (lines.bottom() - ICON) / 2);
            cardX = x; cardY = y; cardW = w; cardH = h;

            int gx = x + w - sideW - CARD_PAD;
            int gy = y + (h - sideH) / 2;
            giveOnCard = giveButton(reward, CommunityRewards.active(state, reward, now),
                    state, now, gx, gy, sideW, GIVE_H, this, true);
            add.accept(giveOnCard);
            for (FormattedCharSequence note : font.split(noteText, sideW)) {
                cardTexts.add(new Text(note, gx + sideW / 2, gy + GIVE_H + 2, COLOUR_GIVE_NOTE, true));
                break;
            }

            arrowCurrent = order.indexOf(reward);
            arrowY = y + h / 2 - font.lineHeight / 2;
            leftArrowX = x - ARROW_GAP - font.width(LEFT);
            rightArrowX = x + w + ARROW_GAP;
        }
        return y + h + GAP;
    }

    /** A card's copy plus the height it measured, so layout knows both. */
    private record CardLines(List<Text> lines, int bottom) {}

    /** The reward's name, line and live status, laid out from {@code top}. */
    private CardLines cardLines(Font font, CommunityRewards.Reward reward,
                                LiveRewards state, long now, int textX, int top, int textW) {
        final int lh = font.lineHeight;
        int ty = top;
        List<Text> out = new ArrayList<>();
        out.add(new Text(Component.translatable(reward.nameKey()).getVisualOrderText(),
                textX, ty, COLOUR_WHITE, false));
        ty += lh + LABEL_GAP / 2;
        for (FormattedCharSequence l : font.split(lineOf(reward), textW)) {
            out.add(new Text(l, textX, ty, style.text, false));
            ty += lh + 1;
        }
        if (CommunityRewards.active(state, reward, now)) {
            Component status = onStatus(state.find(reward.id()).activeUntilMs(), now,
                    CommunityRewards.keptOnBy(state, reward, now));
            for (FormattedCharSequence l : font.split(status, textW)) {
                out.add(new Text(l, textX, ty, COLOUR_ON, false));
                ty += lh + 1;
            }
        }
        return new CardLines(out, ty - top);
    }

    /**
     * The Give button for a reward: "soon" while giving isn't open, else the
     * amount, worded short or long by the caller.
     */
    static Button giveButton(CommunityRewards.Reward reward, boolean on, LiveRewards state, long now,
                             int x, int y, int w, int h,
                             ContributePanel opener, boolean shortForm) {
        boolean open = CommunityRewards.givingOpen(reward);
        Component label;
        if (!open) {
            label = Component.translatable("gui.dungeontrain.rewards.give.soon");
        } else if (shortForm) {
            // Short form: a reward that is on says only which month is next free.
            if (on) {
                String month = CommunityRewards.nextFreeMonth(state, reward, now, ZoneId.systemDefault())
                        .getMonth().getDisplayName(TextStyle.SHORT, javaLocale());
                label = Component.translatable("gui.dungeontrain.rewards.give.month", month);
            } else {
                label = Component.translatable("gui.dungeontrain.rewards.give.amount",
                        CurrencyFormat.amount(reward.costAud(), reward.amountShortKey()));
            }
        } else {
            // Long form: the amount, plus the next free month when on.
            Component amount = CurrencyFormat.amount(reward.costAud(), reward.amountShortKey());
            if (on) {
                String month = CommunityRewards.nextFreeMonth(state, reward, now, ZoneId.systemDefault())
                        .getMonth().getDisplayName(TextStyle.SHORT, javaLocale());
                amount = amount.copy().append(" · " + month);
            }
            label = Component.translatable("gui.dungeontrain.rewards.give.amount", amount);
        }
        Button b = new ColorTintedButton(x, y, w, h, label,
                TINT_PURPLE[0], TINT_PURPLE[1], TINT_PURPLE[2],
                b2 -> opener.openLink(CommunityRewards.giveUrl(reward), reward.analyticsTarget()));
        b.active = open;
        return b;
    }

    /** The two open-ended options: a donation, or the recurring programme (or the China payment link). */
    private Button openEndedButton(int x, int y, int w, int h, boolean donate) {
        boolean cn = !donate && PaymentLinks.useChinaPayment();
        String key = donate ? "gui.dungeontrain.contribute.any_amount"
                : cn ? "gui.dungeontrain.death.narr.donate_cn" : "gui.dungeontrain.contribute.monthly";
        float[] t = donate ? TINT_GREEN : cn ? TINT_BLUE : TINT_ORANGE;
        String url = donate ? PaymentLinks.donateUrl()
                : cn ? PaymentLinks.chinaUrl() : OfficialLinks.patreon();
        String target = donate ? "donate" : cn ? "donate_cn" : "patreon";
        Button b = new ColorTintedButton(x, y, w, h, Component.translatable(key),
                t[0], t[1], t[2], b2 -> openLink(url, target));
        b.setTooltip(Tooltip.create(Component.translatable(donate
                ? "gui.dungeontrain.support.donate_tooltip"
                : "gui.dungeontrain.support.recurring_tooltip")));
        return b;
    }

    private Component footer(boolean tiers) {
        MutableComponent out = Component.empty();
        if (tiers && !PaymentLinks.hidesOpenEndedOptions()) {
            out.append(Component.translatable("gui.dungeontrain.contribute.own_way",
                    link("gui.dungeontrain.contribute.any_amount", LINK_DONATE),
                    link("gui.dungeontrain.contribute.monthly", LINK_PATREON)))
                    .append(" ");
        }
        out.append(CurrencyFormat.note());
        if (style.affiliate) {
            out.append(" ").append(Component.translatable("gui.dungeontrain.contribute.affiliate",
                    link("gui.dungeontrain.support.financial.affiliate_link", LINK_AFFILIATE)));
        }
        return out;
    }

    private static MutableComponent link(String key, String marker) {
        return Component.translatable(key).withStyle(s -> s
                .withColor(COLOUR_LINK).withUnderlined(true)
                .withClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, marker)));
    }

    public void render(GuiGraphics g, Font font, int mouseX, int mouseY) {
        render(g, font);
        // The arrows are drawn here, outside the slide scissor, and light
        // up under the mouse.
        if (cardW > 0) {
            boolean overLeft = overArrow(font, mouseX, mouseY, true);
            boolean overRight = overArrow(font, mouseX, mouseY, false);
            g.drawString(font, LEFT, leftArrowX, arrowY, overLeft ? COLOUR_ARROW_HOVER : COLOUR_ARROW, false);
            g.drawString(font, RIGHT, rightArrowX, arrowY, overRight ? COLOUR_ARROW_HOVER : COLOUR_ARROW, false);
        }
    }

    private static final String LEFT = "◀";
    private static final String RIGHT = "▶";

    /** A generous hit-test: the glyph plus slop around it, so it is easy to hit. */
    private boolean overArrow(Font font, double mx, double my, boolean left) {
        int ax = left ? leftArrowX : rightArrowX;
        int aw = font.width(left ? LEFT : RIGHT);
        return mx >= ax - 5 && mx <= ax + aw + 5
                && my >= arrowY - 5 && my <= arrowY + font.lineHeight + 5;
    }

    private void step(int dir) {
        int n = CommunityRewards.FEATURE_ORDER.size();
        pick = ((arrowCurrent + dir) % n + n) % n;
        slideDir = dir;
        slideStartMs = System.currentTimeMillis();
        Minecraft.getInstance().getSoundManager()
                .play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
        // Rebuild the widgets so the Give button belongs to the new reward.
        relayout.run();
    }

    private void render(GuiGraphics g, Font font) {
        if (cardW > 0) {
            g.fill(cardX, cardY, cardX + cardW, cardY + cardH, COLOUR_CARD);
            g.renderOutline(cardX, cardY, cardW, cardH, COLOUR_CARD_EDGE);
        }
        if (featW > 0) {
            g.renderOutline(featX - 1, featY - 1, featW + 2, featH + 2, COLOUR_FEATURED_EDGE);
        }
        // While a slide is in flight the card's own text (and its icon)
        // travel as a group, clipped to the card.
        if (!cardTexts.isEmpty()) {
            float t = slideDir == 0 ? 1f
                    : Math.min(1f, (System.currentTimeMillis() - slideStartMs) / (float) SLIDE_MS);
            float eased = 1f - (1f - t) * (1f - t) * (1f - t); // ease-out cubic
            int offset = Math.round(slideDir * (1f - eased) * cardW);
            if (t >= 1f) slideDir = 0;
            // No Give button while the card is mid-slide.
            if (giveOnCard != null) giveOnCard.visible = offset == 0;
            g.enableScissor(cardX + 1, cardY + 1, cardX + cardW - 1, cardY + cardH - 1);
            for (Text tx : cardTexts) {
                int x = (tx.centred() ? tx.x() - font.width(tx.line()) / 2 : tx.x()) + offset;
                g.drawString(font, tx.line(), x, tx.y(), tx.colour(), false);
            }
            if (cardIcon != null) RewardIcons.render(g, cardIcon, cardIconX + offset, cardIconY);
            g.disableScissor();
        }
        for (Text t : texts) {
            int x = t.centred() ? t.x() - font.width(t.line()) / 2 : t.x();
            g.drawString(font, t.line(), x, t.y(), t.colour(), false);
        }
        int y = footerY;
        for (FormattedCharSequence l : footerLines) {
            g.drawString(font, l, footerX, y, style.text, false);
            y += font.lineHeight + 1;
        }
    }

    /** True when an arrow or a footer link was clicked. */
    public boolean mouseClicked(Font font, double mx, double my) {
        if (cardW > 0 && overArrow(font, mx, my, true)) { step(-1); return true; }
        if (cardW > 0 && overArrow(font, mx, my, false)) { step(1); return true; }
        if (footerLines.isEmpty() || mx < footerX || mx > footerX + footerW) return false;
        int row = (int) ((my - footerY) / (font.lineHeight + 1));
        if (my < footerY || row < 0 || row >= footerLines.size()) return false;
        net.minecraft.network.chat.Style link =
                font.getSplitter().componentStyleAtWidth(footerLines.get(row), (int) (mx - footerX));
        if (link == null || link.getClickEvent() == null) return false;
        switch (link.getClickEvent().getValue()) {
            case LINK_DONATE -> openLink(PaymentLinks.donateUrl(), "donate");
            case LINK_PATREON -> openLink(OfficialLinks.patreon(), "patreon");
            case LINK_AFFILIATE -> openLink(OfficialLinks.affiliate(), "affiliate");
            default -> { return false; }
        }
        return true;
    }

    /** Open the full browser, pausing the host's page timer if it has one. */
    private void openRewards() {
        UiAnalytics.click(surface, "rewards");
        if (host instanceof PageTimer timer) timer.pauseTimer();
        Minecraft.getInstance().setScreen(new CommunityRewardsScreen(host));
    }

    /** Confirm, then open; a missing URL is a silent no-op. */
    void openLink(@Nullable String url, @Nullable String target) {
        if (url == null) return;
        if (target != null) UiAnalytics.click(surface, target);
        if (PaymentConfirmScreen.tryOpen(host, surface, target, url)) return;
        Minecraft.getInstance().setScreen(new ConfirmLinkScreen(yes -> {
            if (target != null) UiAnalytics.confirm(surface, target, yes);
            if (yes) Util.getPlatform().openUri(URI.create(url));
            Minecraft.getInstance().setScreen(host);
        }, url, true));
    }

    /** One line, how it works: the sentence a card carries under its name. */
    static Component lineOf(CommunityRewards.Reward reward) {
        if (reward == CommunityRewards.Reward.QUICKER_STREAMS) {
            LiveRewards.StreamDelay d = LiveRewards.streamDelay();
            return Component.translatable(reward.lineKey(), d.normal(), d.quick());
        }
        return Component.translatable(reward.lineKey());
    }

    /** The status line of an active reward, worded to the time left: a
     *  count, "until tomorrow", or a short date. */
    static Component onStatus(long untilMs, long now, String by) {
        RewardTimeLeft.Left left = RewardTimeLeft.of(untilMs, now, ZoneId.systemDefault());
        String countKey = RewardTimeLeft.countKey(left.kind());
        if (countKey != null) {
            return Component.translatable(
                    countKey + "." + PluralRules.category(locale(), left.count()),
                    left.count(), by);
        }
        if (left.kind() == RewardTimeLeft.Kind.TOMORROW) {
            return Component.translatable("gui.dungeontrain.rewards.status.on_until_tomorrow", by);
        }
        return Component.translatable("gui.dungeontrain.rewards.status.on_by", shortDate(untilMs), by);
    }

    /** A date as its day and short month in the reader's own language. */
    static String shortDate(long ms) {
        return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("d MMM", javaLocale()));
    }

    /** The game's selected language code; empty when it can't be read. */
    static String locale() {
        try {
            return Minecraft.getInstance().getLanguageManager().getSelected();
        } catch (Throwable t) {
            return "";
        }
    }

    /** The game language as a Java {@link Locale}; English when unknown. */
    static Locale javaLocale() {
        String mc = locale();
        if (mc == null || mc.isEmpty()) return Locale.ENGLISH;
        String[] p = mc.split("_");
        return p.length > 1
                ? new Locale(p[0], p[1].toUpperCase(Locale.ROOT))
                : new Locale(p[0]);
    }
}
