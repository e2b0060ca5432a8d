/*
 * Shows the block-variant cell the server synced and turns each button into a
 * BlockVariantEditPacket for it. The screen never changes its own data; it waits for the next
 * sync. sync closes the screen, refreshes it in place or opens it, and a refresh rebuilds every
 * widget through init from the new packet. init lays out a toolbar and one row of edit buttons per
 * entry. When a row's "?" is toggled, it also adds that row's value controls and condition popup,
 * which reuse one EditBox.
 */
package games.brennan.dungeontrain.client.menu.blockvariant;

import java.util.List;

import games.brennan.dungeontrain.client.menu.MenuLang;
import games.brennan.dungeontrain.editor.VariantCondition;
import games.brennan.dungeontrain.editor.VariantSpan;
import games.brennan.dungeontrain.net.BlockVariantEditPacket;
import games.brennan.dungeontrain.net.BlockVariantEditPacket.Op;
import games.brennan.dungeontrain.net.BlockVariantSyncPacket;
import games.brennan.dungeontrain.net.DungeonTrainNet;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The block-variant menu: the synced cell's rows, a button per edit, and the condition popup of one row. Each
 * button sends its edit; the server's next sync rebuilds the menu, and an empty sync closes it.
 */
public final class BlockVariantMenuScreen extends Screen {
    private static final int ROW_H = 16;
    /**
     * Replaced by each sync; send reads its plot key and position at press time, so edits always
     * target the newest cell.
     */
    private BlockVariantSyncPacket sync;
    /** The row whose condition popup is open, or -1. */
    private int conditionRow = -1;
    /** The typed value of the open popup, kept across syncs. */
    private EditBox valueBox;

    private BlockVariantMenuScreen(BlockVariantSyncPacket sync) {
        super(Component.translatable("menu.dungeontrain.block_variant.title"));
        this.sync = sync;
    }

    /** A sync from the server: opens the menu, or refreshes it, or closes it when empty. */
    public static void sync(BlockVariantSyncPacket packet) {
        Minecraft mc = Minecraft.getInstance();
        if (packet.isEmpty()) {
            // An empty packet closes only this menu; any other open screen is left as it is.
            if (mc.screen instanceof BlockVariantMenuScreen) mc.setScreen(null);
        } else if (mc.screen instanceof BlockVariantMenuScreen open) {
            open.sync = packet;
            // rebuildWidgets clears the widgets and runs init again against the new rows.
            open.rebuildWidgets();
        } else {
            mc.setScreen(new BlockVariantMenuScreen(packet));
        }
    }

    private void send(Op op, int row, int value, String text) {
        DungeonTrainNet.sendToServer(new BlockVariantEditPacket(sync.plotKey(), sync.localPos(), op, row, value, text));
    }

    private void button(int x, int y, int w, String label, Runnable press) {
        addRenderableWidget(Button.builder(Component.literal(label), b -> press.run()).bounds(x, y, w, ROW_H - 2).build());
    }

    @Override
    protected void init() {
        int x = 8;
        for (Object[] b : new Object[][] {{"Add", Op.ADD}, {"Clear", Op.CLEAR}, {"Lock", Op.CYCLE_LOCK_ID}, {"Copy", Op.COPY},
                {"Roll", Op.CYCLE_COPY_ROLL}, {"Scope", Op.CYCLE_COPY_SCOPE}}) {
            Op op = (Op) b[1];
            // Toolbar edits act on the whole cell, so they send row 0, value 0 and empty text.
            button(x, 22, 44, (String) b[0], () -> send(op, 0, 0, ""));
            x += 46;
        }
        // The press sends the span after the current one, so each press steps the cycle once.
        button(x, 22, 44, "Span", () -> send(Op.SET_SPAN_MODE, 0, nextSpan(sync.span()), ""));
        List<BlockVariantSyncPacket.Entry> rows = sync.entries();
        for (int i = 0; i < rows.size(); i++) {
            // Each entry's row sits ROW_H lower, starting at y 40.
            int row = i, y = 40 + i * ROW_H;
            BlockVariantSyncPacket.Entry e = rows.get(i);
            // Cycling values come from the synced ordinals, so a rotation mode of 3 sends (3+1)%4
            // = 0. Growth is read unsigned through & 0xFF before adding 1.
            Object[][] edits = {{"-", Op.BUMP_WEIGHT, -1}, {"+", Op.BUMP_WEIGHT, 1},
                    {"Rot", Op.SET_ROTATION_MODE, (e.rotationModeOrdinal() + 1) % 4}, {"Half", Op.SET_HALF_MODE, (e.halfModeOrdinal() + 1) % 3},
                    {"On", Op.SET_ACTIVE_MODE, (e.activeModeOrdinal() + 1) % 3}, {"Link", Op.SET_CONNECT_MODE, (e.connectOrdinal() + 1) % 2},
                    {"Grow", Op.SET_GROWTH, (e.growth() & 0xFF) + 1}, {"Diff", Op.BUMP_DIFF_MIN, 50},
                    {"Show", Op.PREVIEW_ENTRY, 0}, {"Open", Op.OPEN_LINKED_CONTAINER, 0}, {"Swap", Op.REPLACE_WITH_HELD, 0},
                    {"Grp", Op.COPY_GROUP_ENTRY, 0}, {"X", Op.REMOVE, 0}};
            // The row's buttons, each as wide as its label, end at the screen's right edge with the popup's "?".
            int bx = width - 4 - labelWidth("?");
            // Steps left by each button's width plus its 2-unit gap, so laying them out rightward
            // brings bx back exactly to where "?" starts, 4 units from the right edge.
            for (Object[] b : edits) bx -= labelWidth((String) b[0]) + 2;
            for (Object[] b : edits) {
                Op op = (Op) b[1];
                int value = (Integer) b[2];
                bx = labelled(bx, y, (String) b[0], () -> send(op, row, value, ""));
            }
            labelled(bx, y, "?", () -> {
                // Pressing the open row's "?" again closes the popup, and pressing another row's
                // moves it there.
                conditionRow = conditionRow == row ? -1 : row;
                rebuildWidgets();
            });
        }
        // The bounds check is needed because conditionRow outlives syncs, which may bring fewer
        // rows.
        if (conditionRow >= 0 && conditionRow < rows.size()) initConditionPopup(rows.get(conditionRow));
    }

    /**
     * The span after {@code span} in the cycle the controller takes: a valid span other than the default, with
     * the position and fill it doesn't use left at their first value.
     */
    static int nextSpan(int span) {
        // Tries 5-bit values after span, wrapping from 31 to 0, so span 31 starts the search at 0.
        for (int b = (span + 1) & 31; ; b = (b + 1) & 31) {
            VariantSpan s = VariantSpan.fromByte(b);
            // toByte() == b drops values that decode to a different span, so each span occurs once
            // in the cycle.
            if (s.toByte() == b && !s.isDefault() && (s.usesPosition() || s.position() == VariantSpan.Position.FIRST)
                    && (s.usesFill() || s.fill() == VariantSpan.Fill.SAME)) return b;
        }
    }

    /** The row's value controls: a typed value for weight, difficulty and artwork, and toggles for turns, arms and values. */
    private int initValueControls(BlockVariantSyncPacket.Entry entry, int row, int y) {
        // Created once and only moved afterwards, so its text survives rebuildWidgets.
        if (valueBox == null) valueBox = new EditBox(font, 70, y, 44, ROW_H - 2, Component.literal("value"));
        valueBox.setY(y);
        addRenderableWidget(valueBox);
        setFocused(valueBox);
        int bx = 118;
        for (Object[] b : new Object[][] {{"Weight", Op.SET_WEIGHT}, {"Min", Op.SET_DIFF_MIN}, {"Max", Op.SET_DIFF_MAX}, {"Art", Op.SET_PAINTING}}) {
            Op op = (Op) b[1];
            bx = labelled(bx, y, (String) b[0], () -> sendTyped(op, row));
        }
        bx = labelled(bx, y, "Max-", () -> send(Op.BUMP_DIFF_MAX, row, -1, ""));
        bx = labelled(bx, y, "Max+", () -> send(Op.BUMP_DIFF_MAX, row, 1, ""));
        for (int slot = 0; slot < 8; slot++) {
            // Mask with this slot's bit flipped: with mask 0b101, slot 1 sends 0b111 and slot 0
            // sends 0b100; a star on a label marks a set bit.
            int mask = entry.rotationDirMask() & 0xFF ^ 1 << slot;
            bx = labelled(bx, y, ((entry.rotationDirMask() >> slot & 1) != 0 ? "*" : "") + slot, () -> send(Op.SET_ROTATION_DIRS, row, mask, ""));
        }
        y += ROW_H;
        bx = 70;
        String[] sides = {"north", "east", "south", "west"};
        int arms = 0;
        // Reads "north=true" and the other sides from the state string into bits 0..3 in N, E, S,
        // W order.
        for (int i = 0; i < 4; i++) arms |= entry.blockState().contains(sides[i] + "=true") ? 1 << i : 0;
        // Arm toggles appear only for states that have a north property.
        for (int i = 0; i < 4 && entry.blockState().contains("north="); i++) {
            int mask = arms ^ 1 << i;
            bx = labelled(bx, y, ((arms >> i & 1) != 0 ? "*" : "") + "NESW".charAt(i), () -> send(Op.SET_CONNECT_ARMS, row, mask, ""));
        }
        List<net.minecraft.resources.ResourceLocation> values = VariantCondition.parse(entry.condition()).blocks();
        for (int i = 0; i < values.size(); i++) {
            int index = i;
            // One removal button per listed block value, which sends that value's index.
            bx = labelled(bx, y, "-" + values.get(i).getPath(), () -> send(Op.REMOVE_COND_VALUE, row, index, ""));
        }
        // Returns the y below the two lines of controls, where the popup rows begin.
        return y + ROW_H;
    }

    /** A button as wide as its label; returns where the next one goes. */
    private int labelled(int x, int y, String label, Runnable press) {
        int w = labelWidth(label);
        button(x, y, w, label, press);
        return x + w + 2;
    }

    private int labelWidth(String label) {
        // The label width plus 6 units of padding, but never under 14.
        return Math.max(14, font.width(label) + 6);
    }

    /** Sends the typed value (a number, or an artwork id for {@link Op#SET_PAINTING}) and clears the box. */
    private void sendTyped(Op op, int row) {
        String text = valueBox.getValue().trim();
        valueBox.setValue("");
        // The box is emptied first, so rejected text is lost too. Artwork ids go as text with
        // value 0. Other ops send only a whole number of up to seven digits with an optional
        // minus, which always fits in an int, and anything else sends nothing.
        if (op == Op.SET_PAINTING) send(op, row, 0, text);
        else if (text.matches("-?\\d{1,7}")) send(op, row, Integer.parseInt(text), "");
    }

    /** The condition popup: one line per row of {@link ConditionPopupLayout}, a button per option. */
    private void initConditionPopup(BlockVariantSyncPacket.Entry entry) {
        // The controls start below the last entry row (44 + rows × ROW_H), and the popup rows
        // follow them.
        int row = conditionRow, y = initValueControls(entry, conditionRow, 44 + sync.entries().size() * ROW_H);
        List<net.minecraft.resources.ResourceLocation> strip = ConditionPopupLayout.strip(entry);
        for (GrowthPopupLayout.Row r : ConditionPopupLayout.rows(entry, 4.0, 0.5)) {
            int bx = 70;
            for (int o = 0; o < r.labels().length; o++) {
                String token = optionToken(entry, r.section(), o, strip);
                // The edit depends on the section. Block and kind options toggle a value. The
                // action row adds only for its add option when it has more than one option, and
                // clears otherwise. Every other section sets the condition target to the option's
                // token.
                Op op = r.section() == ConditionPopupLayout.SECTION_BLOCKS ? Op.TOGGLE_COND_VALUE
                        : r.section() == ConditionPopupLayout.SECTION_ACTIONS
                        ? (o == ConditionPopupLayout.ACTION_ADD && r.labels().length > 1 ? Op.ADD_COND_VALUE : Op.CLEAR_COND)
                        : r.section() == ConditionPopupLayout.SECTION_KIND ? Op.TOGGLE_COND_VALUE : Op.SET_COND_TARGET;
                String label = (ConditionPopupLayout.isSelected(entry, r, o) ? "*" : "") + r.labels()[o];
                // At least 20 units wide, and bx advances by that same width plus a 2-unit gap.
                button(bx, y, Math.max(20, font.width(label) + 6), label, () -> send(op, row, 0, token));
                bx += Math.max(20, font.width(label) + 6) + 2;
            }
            y += ROW_H;
        }
    }

    /** The token an option of a popup section sends, as {@code VariantConditionEdits} reads it. */
    private static String optionToken(BlockVariantSyncPacket.Entry entry, int section, int option,
                                      List<net.minecraft.resources.ResourceLocation> strip) {
        return switch (section) {
            // Touching and kind have fixed tokens, and any other mode option sends "group+".
            case ConditionPopupLayout.SECTION_MODE -> option == ConditionPopupLayout.MODE_TOUCHING ? "mode:touching"
                    : option == ConditionPopupLayout.MODE_KIND ? "mode:kind" : "group+";
            case ConditionPopupLayout.SECTION_TOUCHING -> "toggle:" + ConditionPopupLayout.touching(option).getSerializedName();
            case ConditionPopupLayout.SECTION_GROUP -> ConditionPopupLayout.groupToken(option);
            case ConditionPopupLayout.SECTION_MATCH -> "match:" + (option == ConditionPopupLayout.MATCH_ALL ? "all" : "any");
            case ConditionPopupLayout.SECTION_NEGATE -> "not:" + (option == ConditionPopupLayout.NEGATE_NOT ? "on" : "off");
            case ConditionPopupLayout.SECTION_KIND -> ConditionPopupLayout.kind(option).toString();
            // An option past the end of the strip sends an empty token.
            case ConditionPopupLayout.SECTION_BLOCKS -> option < strip.size() ? strip.get(option).toString() : "";
            default -> "";
        };
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The panel grows with the rows, plus ten row heights while a popup is open.
        g.fill(4, 4, width - 4, 44 + sync.entries().size() * ROW_H + (conditionRow >= 0 ? 10 * ROW_H : 0), 0xE0101018);
        // The lock id is appended only when it is above 0.
        g.drawString(font, title.getString() + " " + sync.plotKey() + " " + sync.localPos()
                + (sync.lockId() > 0 ? "  " + MenuLang.t("block_variant.lock") + " " + sync.lockId() : ""), 8, 8, 0xFFFFFF);
        for (int i = 0; i < sync.entries().size(); i++) {
            BlockVariantSyncPacket.Entry e = sync.entries().get(i);
            // The entry is described by an optional artwork id, then a difficulty range shown when
            // diffMin is above 0 or diffMax is 0 or more, then the group reference, else the
            // entity id, else the block state.
            String what = (e.paintingId().isEmpty() ? "" : e.paintingId() + " ") + (e.diffMin() > 0 || e.diffMax() >= 0 ? e.diffMin() + ".." + e.diffMax() + " " : "")
                    + (e.groupRef() > 0 ? "G" + e.groupRef() : e.entityId() != null ? e.entityId() : e.blockState());
            VariantCondition c = VariantCondition.parse(e.condition());
            // Weight first, then a short condition label unless the condition parses as the
            // default.
            g.drawString(font, "x" + e.weight() + (c.isDefault() ? "" : " [" + ConditionPopupLayout.shortLabel(e.condition()) + "]") + " " + what,
                    8, 42 + i * ROW_H, 0xFFFFFF);
        }
        // super.render draws the buttons over the panel and text.
        super.render(g, mouseX, mouseY, partialTick);
    }
}
