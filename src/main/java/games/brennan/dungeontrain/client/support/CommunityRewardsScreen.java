package games.brennan.dungeontrain.client.support;

import games.brennan.dungeontrain.client.DonationSummaryCache;
import games.brennan.dungeontrain.client.analytics.UiAnalytics;
import games.brennan.dungeontrain.client.links.OfficialLinks;
import games.brennan.dungeontrain.client.links.RefreshOnLinks;
import games.brennan.dungeontrain.client.live.life.LiveRewards;
import games.brennan.dungeontrain.client.support.currency.CurrencyFormat;
import games.brennan.dungeontrain.client.support.currency.CurrencyPicker;
import games.brennan.dungeontrain.net.relay.DonationSummaryClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The board. A ledger of the community rewards currently running and who is
 * behind them, plus two kinds of reward:
 *
 * <ul>
 *   <li><b>Community rewards</b> — given towards a shared reward.</li>
 *   <li><b>Personal rewards</b> — support tiers, each with its own benefits.</li>
 * </ul>
 *
 * Give buttons open their links outside the game.
 */
public final class CommunityRewardsScreen extends Screen implements RefreshOnLinks {

    /** Widest the content column gets. */
    private static final int MAX_COL_W = 720;
    private static final int SIDE_MARGIN = 40;

    /** Column width from which cards sit three across instead of two. */
    private static final int THREE_ACROSS_MIN = 330;
    private static final int GAP = 6;
    private static final int PAD = 6;
    /** Padding inside each panel, around everything it holds. */
    private static final int PANEL_PAD = 10;

    /** Top of the scrollable region. Bottom is finalised after action row is placed. */
    private static final int TOP = 16;
    /** Height reserved for the bottom button row. */
    private static final int BOTTOM_ROW_H = 28;
    private static final int GIVE_H = 20;
    /** Pixels scrolled per wheel notch. */
    private static final int SCROLL_STEP = 12;

    private static final int COLOUR_TITLE = 0xFFFFFFFF;
    private static final int COLOUR_SUB = 0xFF9A9A9A;
    private static final int COLOUR_CARD = 0x16FFFFFF;

    private static final int COLOUR_CARD_EDGE = 0xFF3A3A3A;
    /** The featured reward gets the accent colour. */
    private static final int COLOUR_FEATURED_EDGE = 0xFF8B6BD0;
    private static final int COLOUR_GROUP = 0xFF8A7C60;
    private static final int COLOUR_NAME = 0xFFFFFFFF;
    private static final int COLOUR_AMOUNT = 0xFFF0B35A;
    private static final int COLOUR_LINE = 0xFFBDBDBD;
    private static final int COLOUR_HEADER = 0xFFFFD05A;

    private final Screen parent;
    private final ContributePanel links;

    /** Display-only currency toggle, shared by every reward price. */
    private final CurrencyPicker currency = new CurrencyPicker("rewards_page", () -> rebuildWidgets());

    /** When the page was opened, for the dwell-time report. */
    private final long openedAtMs = System.currentTimeMillis();

    private boolean timeReported;

    /**
     * Everything the board puts on screen, held at canvas coordinates (y=0 is the
     * top of the scrollable content) until it is placed in {@link #render}.
     */
    private record Text(FormattedCharSequence line, int x, int canvasY, int colour) {
    }

    private record Card(int x, int canvasY, int w, int h, int edge) {
    }

    private record Placed(Button button, int canvasY) {
    }

    private record Icon(CommunityRewards.Reward reward, int x, int canvasY) {
    }

    /** A support-tier item rendered on a personal-rewards card, at a canvas position. */
    private record PersonalIcon(SupportTier tier, int x, int canvasY) {
    }

    /** Support-tier items drawn on the personal cards. */
    private final List<PersonalIcon> personalIcons = new ArrayList<>();

    /** Personal rewards use their own green accent, to differ from community. */
    private static final int COLOUR_PERSONAL_TITLE = 0x8FE08A;
    private static final int COLOUR_PERSONAL_FEATURED_EDGE = 0xFF8FE08A;

    private final List<Icon> icons = new ArrayList<>();

    /** Reward icon size and the gap beside it. */
    private static final int ICON = 16;
    private static final int ICON_GAP = 4;

    /** Panel backgrounds for the community and personal sections. */
    private static final int COLOUR_PANEL_COMMUNITY = 0xEA0C0714;
    private static final int COLOUR_PANEL_PERSONAL = 0xEA050E08;

    /** A panel's background, painted beneath everything between top and bottom. */
    private record Panel(int top, int bottom, int colour) {
    }

    private final List<Panel> panels = new ArrayList<>();

    /** Vertical space between the board's panels. */
    private static final int PANEL_GAP = 6;

    /** A clickable benefit icon that picks what the explainer shows. */
    private record ExplainIcon(int index, int count, int x, int canvasY) {
    }

    private final List<ExplainIcon> explainIcons = new ArrayList<>();
    private static final String[] PERSONAL_EXPLAIN = {
            "name_aboard", "priority_books", "copy"
    };

    private static Component explainName(int i) {
        // i must be a valid index into PERSONAL_EXPLAIN.
        return Component.translatable("gui.dungeontrain.rewards.explain." + PERSONAL_EXPLAIN[i] + ".name");
    }

    private static Component explainText(int i) {
        return Component.translatable("gui.dungeontrain.rewards.explain." + PERSONAL_EXPLAIN[i]);
    }

    /** Which benefit the explainer is showing. */
    private int explainSelected = 0;
    private static final int EXPLAIN_CELL = 20;

    private static final int COLOUR_SELECTED_EDGE = 0xFFFFFFFF;

    private static final int COLOUR_HOVER_EDGE = 0xFF6A6A6A;

    private final List<Text> texts = new ArrayList<>();
    private final List<Card> cards = new ArrayList<>();
    private final List<Placed> buttons = new ArrayList<>();

    /** Column the sections run down, capped at MAX_COL_W. */
    private int colX;
    private int colW;
    /** Visible band of the scrollable region, in screen pixels. */
    private int viewportTop;
    private int viewportBottom;
    /** Current scroll, 0..maxScroll. */
    private int scrollY;
    private int maxScroll;

    public CommunityRewardsScreen(@Nullable Screen parent) {
        super(Component.translatable("gui.dungeontrain.rewards.title"));
        this.parent = parent;
        this.links = new ContributePanel(this, "rewards_page", ContributePanel.Style.PAGE, () -> {});
        UiAnalytics.pageOpen("rewards_page");
        OfficialLinks.ensureFetched();
        refreshSummary(this);
    }

    /** Fetches the donation summary and lays the screen out again when it lands. */
    static void refreshSummary(Screen screen) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // With no signed-in user, the name and id go to the fetch as null.
        String name = mc.getUser() != null ? mc.getUser().getName() : null;
        UUID id = mc.getUser() != null ? mc.getUser().getProfileId() : null;
        // The fetch answers through a callback, and execute hands it to the client thread before
        // it touches the cache or the screen.
        DonationSummaryClient.fetch(name, id, summary -> net.minecraft.client.Minecraft.getInstance().execute(() -> {
            DonationSummaryCache.set(summary);
            // Rebuild only if the screen is still the one showing.
            if (net.minecraft.client.Minecraft.getInstance().screen == screen) {
                // Re-runs the layout at the current size so the new summary shows up.
                screen.init(net.minecraft.client.Minecraft.getInstance(), screen.width, screen.height);
            }
        }));
    }

    @Override
    protected void init() {
        // init runs again on resize, when the summary lands, on a currency change and on every
        // explainer click, so every list is emptied first or each rebuild would stack duplicates.
        texts.clear();
        icons.clear();
        personalIcons.clear();
        panels.clear();
        explainIcons.clear();
        cards.clear();
        buttons.clear();

        // Example: width 854 gives colW 720 and colX 67; width 400 gives colW 360 and colX 20.
        colW = Math.min(MAX_COL_W, width - SIDE_MARGIN);
        colX = (width - colW) / 2;
        int lh = font.lineHeight;
        long now = System.currentTimeMillis();
        LiveRewards state = LiveRewards.latest();
        CommunityRewards.Reward featured = CommunityRewards.featured(state, now);

        // ---- Build the scrollable content at canvas coordinates ----
        int y = 0;

        texts.add(centred(title, y, COLOUR_TITLE));
        y += lh + 4;
        for (FormattedCharSequence l : font.split(Component.translatable("gui.dungeontrain.rewards.subtitle"), colW)) {
            // Each wrapped line is centred on its own width.
            texts.add(new Text(l, colX + colW / 2 - font.width(l) / 2, y, COLOUR_SUB));
            y += lh + 1;
        }
        y += 8;

        int perRow = colW >= THREE_ACROSS_MIN ? 3 : 2;
        // Example: colW 720 with three across gives (720 - 12) / 3 = 236 per card, with 6 px
        // between cards.
        int cardW = (colW - GAP * (perRow - 1)) / perRow;

        CommunityRewards.Reward[] all = CommunityRewards.Reward.values();
        for (int start = 0; start < all.length; start += perRow) {
            int end = Math.min(all.length, start + perRow);
            int rowH = 0;
            for (int i = start; i < end; i++) {
                // card() records its texts and icons as it goes and returns only the height it
                // needs.
                rowH = Math.max(rowH, card(all[i], state, now, colX + (i - start) * (cardW + GAP), y, cardW));
            }
            // Every card in a row takes the height of the tallest one.
            for (int i = start; i < end; i++) {
                cards.add(new Card(colX + (i - start) * (cardW + GAP), y, cardW, rowH,
                        all[i] == featured ? COLOUR_FEATURED_EDGE : COLOUR_CARD_EDGE));
            }
            // The card heights below reserve PAD + GIVE_H + PAD at the bottom, so every give
            // button in a row lines up along the bottom of the tallest card.
            int giveY = y + rowH - PAD - GIVE_H;
            for (int i = start; i < end; i++) {
                CommunityRewards.Reward r = all[i];
                int cx = colX + (i - start) * (cardW + GAP);
                Button b = ContributePanel.giveButton(r, CommunityRewards.active(state, r, now),
                        state, now, cx + PAD, giveY, cardW - PAD * 2, GIVE_H, links, false);
                buttons.add(new Placed(b, giveY));
                // Registered for input only, not as a renderable, so the screen never draws it;
                // render() draws it inside the scissor after moving it with the scroll.
                addWidget(b);
            }
            y += rowH + GAP;
        }
        y += 4;

        // ---- Who is behind the running rewards ----
        texts.add(new Text(Component.translatable("gui.dungeontrain.rewards.thanks.header").getVisualOrderText(),
                colX, y, COLOUR_HEADER));
        y += lh + 3;
        for (FormattedCharSequence l : font.split(ledger(state, now), colW)) {
            texts.add(new Text(l, colX, y, COLOUR_LINE));
            y += lh + 1;
        }

        if (CurrencyFormat.converted()) {
            y += 4;
            for (FormattedCharSequence l : font.split(CurrencyFormat.note(), colW)) {
                texts.add(new Text(l, colX, y, COLOUR_SUB));
                y += lh + 1;
            }
        }

        // Community section ends here; its panel is made around whatever ended up
        // in it, so it cannot sit short of or overhang its contents.
        panels.add(new Panel(-PANEL_PAD, y + PANEL_PAD, COLOUR_PANEL_COMMUNITY));
        // Skips this panel's bottom padding, the gap, and the top padding of the next panel.
        y += PANEL_PAD * 2 + PANEL_GAP;

        int personalTop = y;
        y = personalSection(y, perRow, cardW);
        y = explainer(y + 4);

        panels.add(new Panel(personalTop - PANEL_PAD, y + PANEL_PAD, COLOUR_PANEL_PERSONAL));

        // ---- Lay out the fixed chrome and the scroll viewport ----
        y += PANEL_PAD;
        // The total canvas height, including the bottom padding of the last panel.
        int contentH = y;

        int rowY = height - BOTTOM_ROW_H;
        viewportTop = TOP;
        // Never above viewportTop, so the viewport height is never negative on a very short
        // window.
        viewportBottom = Math.max(viewportTop, rowY - PANEL_PAD);
        int viewport = viewportBottom - viewportTop;
        // Example: contentH 500 at height 240 gives rowY 212, viewport 16..202 (186 px), and
        // maxScroll 314.
        maxScroll = Math.max(0, contentH - viewport);
        // scrollY is kept across rebuilds and only re-clamped, so the page stays where it was
        // unless the content got shorter. Example: scrollY 300 with a new maxScroll of 120 becomes
        // 120.
        scrollY = Mth.clamp(scrollY, 0, maxScroll);

        // Display currency picker, in the title band.
        currency.layout(font, colX + colW, viewportTop - 3, height, this::addWidget);

        addRenderableWidget(Button.builder(CommonComponents.GUI_BACK, b -> onClose())
                .bounds(width / 2 - 100, rowY, 200, GIVE_H).build());
    }

    private void renderExplainIcon(GuiGraphics g, int i, int count, int x, int y) {
        // The default case covers "copy".
        Item item = switch (PERSONAL_EXPLAIN[i]) {
            case "name_aboard" -> Items.NAME_TAG;
            case "priority_books" -> Items.WRITABLE_BOOK;
            default -> Items.PAPER;
        };
        // The stack count is drawn by the item decorations, so priority books show the tier's
        // quantity as a number.
        ItemStack stack = new ItemStack(item, count);
        g.renderItem(stack, x, y);
        g.renderItemDecorations(font, stack, x, y);
    }

    /** The explainer text for the selected benefit, below the personal cards. */
    private int explainer(int y) {
        int lh = font.lineHeight;
        for (FormattedCharSequence l : font.split(Component.translatable("gui.dungeontrain.rewards.explain.title"),
                colW)) {
            texts.add(new Text(l, colX, y, COLOUR_HEADER));
            y += lh + 1;
        }
        y += 4;
        texts.add(new Text(explainName(explainSelected).copy().withStyle(st -> st.withBold(true))
                .getVisualOrderText(), colX, y, COLOUR_NAME));
        y += lh + 3;
        for (FormattedCharSequence l : font.split(explainText(explainSelected), colW)) {
            texts.add(new Text(l, colX, y, COLOUR_LINE));
            y += lh + 1;
        }
        return y;
    }

    private int personalSection(int y, int perRow, int cardW) {
        int lh = font.lineHeight;
        Component title = Component.translatable("gui.dungeontrain.rewards.personal.title")
                .withStyle(st -> st.withBold(true).withColor(COLOUR_PERSONAL_TITLE));
        Component heading = Component.empty()
                .append(title)
                .append(" · ")
                .append(Component.translatable("gui.dungeontrain.rewards.personal.label"));
        for (FormattedCharSequence l : font.split(heading, colW)) {
            texts.add(new Text(l, colX, y, COLOUR_GROUP));
            y += lh + 1;
        }
        y += 6;

        SupportTier[] tiers = SupportTier.values();
        for (int start = 0; start < tiers.length; start += perRow) {
            int end = Math.min(tiers.length, start + perRow);
            int rowH = 0;
            for (int i = start; i < end; i++) {
                rowH = Math.max(rowH, personalCard(tiers[i], colX + (i - start) * (cardW + GAP), y, cardW));
            }
            int giveY = y + rowH - PAD - GIVE_H;
            for (int i = start; i < end; i++) {
                SupportTier tier = tiers[i];
                int cx = colX + (i - start) * (cardW + GAP);
                // The middle tier's border carries the featured emphasis.
                cards.add(new Card(cx, y, cardW, rowH,
                        i == tiers.length / 2 ? COLOUR_PERSONAL_FEATURED_EDGE : COLOUR_CARD_EDGE));
                Button b = new games.brennan.dungeontrain.client.menu.ColorTintedButton(
                        cx + PAD, giveY, cardW - PAD * 2, GIVE_H,
                        Component.translatable("gui.dungeontrain.rewards.give.amount",
                                CurrencyFormat.amount(tier.audAmount(), tier.shortKey())),
                        ContributePanel.TINT_GREEN[0], ContributePanel.TINT_GREEN[1], ContributePanel.TINT_GREEN[2],
                        p -> links.openLink(PaymentLinks.tierUrl(tier), tier.analyticsTarget()));
                // Tier buttons stay visible but cannot be pressed while tier links are
                // unavailable.
                b.active = PaymentLinks.tiersAvailable();
                buttons.add(new Placed(b, giveY));
                addWidget(b);
            }
            y += rowH + GAP;
        }
        return y;
    }

    private int personalCard(SupportTier tier, int x, int y, int w) {
        int tx = x + PAD;
        int tw = w - PAD * 2;
        int ty = y + PAD + 3;

        // The item leads the card -- the same layout as a community reward.
        int iconTop = ty - 4;
        personalIcons.add(new PersonalIcon(tier, tx, iconTop));
        ty = wrap(Component.translatable(tier.nameKey()), tx + ICON + ICON_GAP, ty,
                tw - ICON - ICON_GAP, COLOUR_NAME);
        // The name may wrap to fewer lines than the icon is tall; this keeps the next text below
        // the icon.
        ty = Math.max(ty, iconTop + ICON + 1);

        ty = wrap(Component.translatable("gui.dungeontrain.rewards.personal.summary."
                + tier.name().toLowerCase(Locale.ROOT)), tx, ty, tw, COLOUR_AMOUNT);
        ty += 2;

        // The benefits, drawn as the actual items in one row. Priority books show
        // the tier's quantity; the copy only comes with tiers of 30 and up.
        int slot = 0;
        for (int i = 0; i < PERSONAL_EXPLAIN.length; i++) {
            // Tiers under 30 show no copy icon. slot only advances for icons that are shown, so
            // the row never has a gap.
            if ("copy".equals(PERSONAL_EXPLAIN[i]) && tier.audAmount() < 30) continue;
            int count = "priority_books".equals(PERSONAL_EXPLAIN[i]) ? tier.quantity() : 1;
            explainIcons.add(new ExplainIcon(i, count, tx + slot * EXPLAIN_CELL, ty));
            slot++;
        }
        ty += EXPLAIN_CELL;

        // Height from the card's top to below the benefit row, plus room for the give button with
        // PAD above and below it.
        return ty - y + PAD + GIVE_H + PAD;
    }

    private int card(CommunityRewards.Reward r, LiveRewards state, long now, int x, int y, int w) {
        int lh = font.lineHeight;
        int tx = x + PAD;
        int tw = w - PAD * 2;
        int ty = y + PAD;

        texts.add(new Text(Component.translatable(r.group().labelKey()).getVisualOrderText(),
                tx, ty, COLOUR_GROUP));
        ty += lh + 1;
        ty += 3;
        // The item leads the card.
        int iconTop = ty - 4;
        icons.add(new Icon(r, tx, iconTop));
        ty = wrap(Component.translatable(r.nameKey()), tx + ICON + ICON_GAP, ty, tw - ICON - ICON_GAP, COLOUR_NAME);
        // Keeps the text that follows clear of the icon when the name is a single short line.
        ty = Math.max(ty, iconTop + ICON + 1);
        ty = wrap(Component.translatable("gui.dungeontrain.contribute.keeps_on"), tx, ty, tw, COLOUR_AMOUNT);
        ty += 2;
        ty += 2;

        ty = wrap(ContributePanel.lineOf(r), tx, ty, tw, COLOUR_LINE);

        // Same height rule as the personal cards: content, then PAD, the give button and PAD.
        return ty - y + PAD + GIVE_H + PAD;
    }

    /**
     * Word-wraps {@code c} at canvas coordinates and returns the y below the last
     * line. Records the lines rather than drawing them, because they have to scroll
     * with everything else.
     */
    private int wrap(Component c, int x, int y, int w, int colour) {
        for (FormattedCharSequence l : font.split(c, w)) {
            texts.add(new Text(l, x, y, colour));
            y += font.lineHeight + 1;
        }
        return y;
    }

    private Text centred(Component c, int y, int colour) {
        FormattedCharSequence l = c.getVisualOrderText();
        return new Text(l, colX + colW / 2 - font.width(l) / 2, y, colour);
    }

    private static Component ledger(LiveRewards state, long now) {
        // Insertion order keeps givers in the order first met, walking rewards in enum order. A
        // giver behind several rewards gets one entry listing all of them.
        Map<String, List<Component>> byGiver = new LinkedHashMap<>();
        for (CommunityRewards.Reward r : CommunityRewards.Reward.values()) {
            LiveRewards.Reward live = state.find(r.id());
            // Expired rewards are skipped with their whole queue, so givers whose gifts are only
            // queued behind one are not listed.
            if (live == null || live.activeUntilMs() <= now) continue;
            if (!live.by().isEmpty()) {
                byGiver.computeIfAbsent(live.by(), k -> new ArrayList<>()).add(Component.translatable(r.nameKey()));
            }
            // Gifts queued behind the running one, shown by their start date.
            for (int i = 0; i < live.queuedBy().size(); i++) {
                String who = live.queuedBy().get(i);
                // Blank names are dropped, so anonymous gifts still run but are not credited.
                if (who.isEmpty()) continue;
                byGiver.computeIfAbsent(who, k -> new ArrayList<>())
                        .add(Component.translatable("gui.dungeontrain.rewards.thanks.later",
                                Component.translatable(r.nameKey()),
                                ContributePanel.shortDate(CommunityRewards.queuedStartMs(live.activeUntilMs(), r, i))));
            }
        }
        // Also reached when every running reward has a blank giver.
        if (byGiver.isEmpty()) return Component.translatable("gui.dungeontrain.rewards.thanks.none");

        var out = Component.empty();
        boolean first = true;
        for (Map.Entry<String, List<Component>> e : byGiver.entrySet()) {
            if (!first) out.append(" · ");
            first = false;
            out.append(Component.literal(e.getKey())
                    .withStyle(st -> st.withColor(0xFFFFFF)))
                    .append(" ");
            for (int i = 0; i < e.getValue().size(); i++) {
                if (i > 0) out.append(", ");
                out.append(e.getValue().get(i));
            }
        }
        return out;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Adding off turns a canvas y into a screen y.
        int off = viewportTop - scrollY;

        // Place and visibility-gate the content buttons each frame so they move
        // with the content and vanish once scrolled out of view.
        for (Placed p : buttons) {
            int by = p.canvasY() + off;
            p.button().setY(by);
            // Only a button wholly inside the viewport is shown; a half-clipped one is hidden
            // entirely, and a hidden button also takes no clicks.
            p.button().visible = by >= viewportTop && by + p.button().getHeight() <= viewportBottom;
        }

        // Draws the background and the Back button, which sits outside the scroll region.
        super.render(g, mouseX, mouseY, partialTick);

        // Scroll the cards and text; keep the title band and bottom BACK row fixed.
        g.enableScissor(colX - PANEL_PAD, viewportTop - PANEL_PAD, colX + colW + PANEL_PAD,
                viewportBottom + PANEL_PAD);

        for (Panel p : panels) {
            g.fill(colX - PANEL_PAD, p.top() + off, colX + colW + PANEL_PAD, p.bottom() + off, p.colour());
        }

        for (Card c : cards) {
            int cy = c.canvasY() + off;
            g.fill(c.x(), cy, c.x() + c.w(), cy + c.h(), COLOUR_CARD);
            g.renderOutline(c.x(), cy, c.w(), c.h(), c.edge());
        }

        for (Text t : texts) {
            g.drawString(font, t.line(), t.x(), t.canvasY() + off, t.colour(), false);
        }

        // The selectable benefit icons, with the selection outlined.
        for (ExplainIcon e : explainIcons) {
            int ex = e.x();
            int ey = e.canvasY() + off;
            // The hit box is EXPLAIN_CELL - 2 = 18 px, the same size as the ICON + 2 outline.
            boolean hover = mouseX >= ex && mouseX < ex + EXPLAIN_CELL - 2 && mouseY >= ey
                    && mouseY < ey + EXPLAIN_CELL - 2;
            if (e.index() == explainSelected) {
                g.renderOutline(ex, ey, ICON + 2, ICON + 2, COLOUR_SELECTED_EDGE);
            } else if (hover) {
                g.renderOutline(ex, ey, ICON + 2, ICON + 2, COLOUR_HOVER_EDGE);
            }
            renderExplainIcon(g, e.index(), e.count(), ex + 1, ey + 1);
        }

        for (Icon i : icons) {
            RewardIcons.render(g, i.reward(), i.x(), i.canvasY() + off);
        }

        // Support tiers drawn as their items on the personal cards.
        for (PersonalIcon i : personalIcons) {
            g.renderItem(RewardIcons.of(i.tier()), i.x(), i.canvasY() + off);
        }

        for (Placed p : buttons) {
            if (p.button().visible) p.button().render(g, mouseX, mouseY, partialTick);
        }

        g.disableScissor();

        // Controls live outside the scissor: the button does not scroll away, and
        // neither does an open menu. The button only shows while the page is
        // scrolled to the top.
        if (currency.button() != null) {
            // scrollY is checked every frame, so the button reappears as soon as the page is back
            // at the top.
            currency.button().visible = this.scrollY == 0;
            currency.button().render(g, mouseX, mouseY, partialTick);
        }
        currency.render(g, font, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // The currency picker goes first, so a click on its open menu is not also taken by content
        // underneath.
        if (currency.mouseClicked(mx, my, button)) return true;
        // Explainer icons scrolled out of the viewport are clipped from view, so clicks outside it
        // must not select them.
        if (button == 0 && my >= viewportTop && my <= viewportBottom) {
            int off = viewportTop - scrollY;
            for (ExplainIcon e : explainIcons) {
                int ey = e.canvasY() + off;
                if (mx >= e.x() && mx < e.x() + EXPLAIN_CELL - 2 && my >= ey && my < ey + EXPLAIN_CELL - 2) {
                    explainSelected = e.index();
                    net.minecraft.client.Minecraft.getInstance().getSoundManager()
                            .play(net.minecraft.client.resources.sounds.SimpleSoundInstance
                                    .forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0F));
                    // Re-runs init so the explainer text shows the new choice. The scroll position
                    // is kept.
                    rebuildWidgets();
                    return true;
                }
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The currency picker sees keys first, so its menu can consume them before the screen
        // does.
        return currency.keyPressed(keyCode) || super.keyPressed(keyCode, scanCode, modifiers);
    }

    /** Scrolls to the bottom of the board. */
    void scrollToEnd() {
        // Uses maxScroll from the last layout; before the first init it is 0.
        scrollY = maxScroll;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        // The currency picker takes the wheel first.
        if (currency.mouseScrolled(mx, my, dy)) {
            return true;
        }
        if (maxScroll > 0) {
            // Wheel up (positive dy) moves toward the top. One notch is 12 px.
            scrollY = Mth.clamp(scrollY - (int) Math.round(dy * SCROLL_STEP), 0, maxScroll);
            return true;
        }
        // With nothing to scroll, the wheel goes to the default handling.
        return super.mouseScrolled(mx, my, dx, dy);
    }

    @Override
    public void onClose() {
        // onClose can run more than once, and dwell time is reported only the first time.
        if (!timeReported) {
            timeReported = true;
            UiAnalytics.pageTime("rewards_page", System.currentTimeMillis() - openedAtMs);
        }
        // Let the parent's page timer resume.
        if (parent instanceof PageTimer timer) {
            timer.resumeTimer();
        }
        // The parent may be null.
        net.minecraft.client.Minecraft.getInstance().setScreen(parent);
    }

}
