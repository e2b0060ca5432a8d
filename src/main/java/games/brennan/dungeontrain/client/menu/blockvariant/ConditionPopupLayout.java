package games.brennan.dungeontrain.client.menu.blockvariant;

import games.brennan.dungeontrain.client.menu.MenuLang;
import games.brennan.dungeontrain.editor.VariantCondition;
import games.brennan.dungeontrain.editor.VariantConditions;
import games.brennan.dungeontrain.net.BlockVariantSyncPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

/**
 * Pure layout + model math for the block-variant CONDITION popup.
 *
 * <p>The data model lives in {@link VariantCondition}; this class owns the ROWS
 * (including WHICH rows a given variant shows) and the selection predicate.
 *
 * <h3>Row recipes, top to bottom</h3>
 * <ul>
 *   <li>GROUP → MODE · GROUP · NEGATE · BLOCKS · ACTIONS</li>
 *   <li>TOUCHING → MODE · TOUCHING · (MATCH) · NEGATE · BLOCKS · ACTIONS</li>
 *   <li>KIND → MODE · TOUCHING · (MATCH) · NEGATE · KIND · ACTIONS</li>
 * </ul>
 * MATCH only exists with two or more touching sides — with one side ANY and ALL
 * are the same test.
 *
 * <p>ACTIONS is adaptive: touching mode offers ADD HELD + CLEAR; group and kind
 * modes offer CLEAR only.
 */
final class ConditionPopupLayout {

    /** Section indices. */
    static final int SECTION_MODE = 0;
    static final int SECTION_TOUCHING = 1;
    static final int SECTION_GROUP = 2;
    static final int SECTION_BLOCKS = 3;
    static final int SECTION_ACTIONS = 4;
    static final int SECTION_KIND = 5;
    /** The ANY/ALL row — absent with 0-1 touching sides, placed above NEGATE. */
    static final int SECTION_MATCH = 6;

    /** {@link #SECTION_MATCH}'s options. */
    static final int MATCH_ANY = 0;
    static final int MATCH_ALL = 1;
    /** NEGATE sits below MATCH, above the target. */
    static final int SECTION_NEGATE = 7;

    /** {@link #SECTION_NEGATE}'s options — positive first. */
    static final int NEGATE_IS = 0;
    static final int NEGATE_NOT = 1;

    /** MODE options, in row order. */
    static final int MODE_TOUCHING = 0;
    static final int MODE_GROUP = 1;
    static final int MODE_KIND = 2;

    /** ACTION options. */
    static final int ACTION_ADD = 0;

    /** GROUP options. */
    static final int GROUP_PREV = 0;

    /** The six neighbour labels, in the fixed {@code NESW UD} order the swatches
     *  are painted in. */
    private static final String[] TOUCHING_LABELS = {"N", "S", "E", "W", "U", "D"};

    private ConditionPopupLayout() {}

    /**
     * The row list for one entry, stacked upward from just above {@code halfH}.
     *
     * @param panelW popup width — the rows' left edge hugs it
     * @param halfH the height the bottom row sits just above
     */
    static List<GrowthPopupLayout.Row> rows(
            BlockVariantSyncPacket.Entry entry, double panelW, double halfH) {
        VariantCondition c = VariantCondition.parse(entry.condition());

        // The SHAPE, as rows without geometry (section, title, labels, selected);
        // the rects are stacked below.
        List<Object[]> spec = new ArrayList<>(6);
        spec.add(new Object[]{SECTION_MODE, MenuLang.t("block_variant.condition"),
            new String[]{MenuLang.t("block_variant.condition_touching"),
                MenuLang.t("block_variant.condition_group"),
                MenuLang.t("block_variant.condition_kind")},
            mode(c)});
        if (c.isGroupTarget()) {
            spec.add(new Object[]{SECTION_GROUP, "", new String[]{"\u25c2", "G" + c.groupId(), "\u25b8"}, -1});
        } else {
            spec.add(new Object[]{SECTION_TOUCHING, "", TOUCHING_LABELS.clone(), -1});
            // ANY/ALL only means something to choose between two sides or more.
            if (c.sides().size() >= 2) {
                spec.add(new Object[]{SECTION_MATCH, MenuLang.t("block_variant.condition_match"),
                    new String[]{MenuLang.t("block_variant.condition_match_any"),
                        MenuLang.t("block_variant.condition_match_all")},
                    c.all() ? MATCH_ALL : MATCH_ANY});
            }
        }
        // POLARITY is offered in every mode.
        spec.add(new Object[]{SECTION_NEGATE, MenuLang.t("block_variant.condition_negate"),
            new String[]{MenuLang.t("block_variant.condition_negate_is"),
                MenuLang.t("block_variant.condition_negate_not")},
            c.negate() ? NEGATE_NOT : NEGATE_IS});
        if (c.isKindMode()) {
            spec.add(new Object[]{SECTION_KIND, MenuLang.t("block_variant.condition_is"),
                new String[]{MenuLang.t("block_variant.condition_solid"),
                    MenuLang.t("block_variant.condition_empty"),
                    MenuLang.t("block_variant.condition_any")},
                -1});
        } else {
            int n = strip(entry).size();
            String[] slots = n == 0 ? new String[]{"\u2013"} : new String[n]; // empty → one placeholder slot
            for (int i = 0; i < n; i++) slots[i] = "";
            spec.add(new Object[]{SECTION_BLOCKS, MenuLang.t("block_variant.condition_is"), slots, -1});
        }
        // ACTION row: ADD HELD only in touching mode; group and kind modes are CLEAR-only.
        spec.add(new Object[]{SECTION_ACTIONS, "",
            !c.isGroupTarget() && !c.isKindMode()
                ? new String[]{MenuLang.t("block_variant.condition_add_held"),
                    MenuLang.t("block_variant.condition_clear")}
                : new String[]{MenuLang.t("block_variant.condition_clear")},
            -1});

        double panelX = -panelW / 2 + 0.02;
        double left = Math.max(panelX, -1.095);  // never so wide it hangs off-screen
        List<GrowthPopupLayout.Row> rows = new ArrayList<>(spec.size());
        // The last row sits at the base; earlier rows stack upward, 0.26 each.
        double base = halfH + 0.04;
        for (int i = 0; i < spec.size(); i++) {
            Object[] s = spec.get(i);
            int fromBottom = spec.size() - 1 - i;
            double bottom = base + fromBottom * 0.26;
            rows.add(new GrowthPopupLayout.Row((Integer) s[0], (String) s[1], (String[]) s[2],
                    (Integer) s[3], left, left + 2.19, bottom, bottom + 0.26));
        }
        return rows;
    }

    /** The distinct ids offered in the strip: the entry's group values first, then
     *  (outside group mode) the condition's own block values, in order. */
    static List<ResourceLocation> strip(BlockVariantSyncPacket.Entry entry) {
        VariantCondition c = VariantCondition.parse(entry.condition());
        List<ResourceLocation> out = new ArrayList<>();
        for (String raw : entry.conditionGroupValues().split(",")) {
            ResourceLocation id = raw.isBlank() ? null : ResourceLocation.tryParse(raw.trim());
            if (id != null && !out.contains(id)) out.add(id);
        }
        // Already-set ids stay in the strip so they remain removable.
        if (!c.isGroupTarget()) {
            for (ResourceLocation id : c.blockValues()) if (!out.contains(id)) out.add(id);
        }
        return out;
    }

    /** The selected flag for one option: touching, kind and block cells read the
     *  condition itself; every other row compares against its selected index. */
    static boolean isSelected(BlockVariantSyncPacket.Entry entry,
            GrowthPopupLayout.Row row, int i) {
        VariantCondition c = VariantCondition.parse(entry.condition());
        if (row.section() == SECTION_TOUCHING) return c.hasSide(touching(i));
        if (row.section() == SECTION_KIND) return c.blocks().contains(kind(i));
        if (row.section() == SECTION_BLOCKS) {
            List<ResourceLocation> strip = strip(entry);
            return i < strip.size() && c.blocks().contains(strip.get(i));
        }
        return i == row.selected();
    }

    /** The MODE a condition opens into: a group target is GROUP, kind mode is KIND,
     *  everything else TOUCHING. */
    static int mode(VariantCondition c) {
        if (c.isGroupTarget()) return MODE_GROUP;
        return c.isKindMode() ? MODE_KIND : MODE_TOUCHING;
    }

    static int mode(String token) { return mode(VariantCondition.parse(token)); }

    /** Whether the token targets a group. */
    static boolean isGroupMode(String token) {
        return VariantCondition.parse(token).isGroupTarget();
    }

    static Direction touching(int option) {
        return VariantConditions.TOUCHING[Math.max(0, Math.min(VariantConditions.TOUCHING.length - 1, option))];
    }

    static ResourceLocation kind(int option) {
        return VariantCondition.KINDS.get(Math.max(0, Math.min(VariantCondition.KINDS.size() - 1, option)));
    }

    static String groupToken(int option) { return option == GROUP_PREV ? "group-" : "group+"; }

    /** The selector cell's face: the target label and how many blocks the condition
     *  holds. A default condition shows the setting's name. */
    static String shortLabel(String token) {
        VariantCondition c = VariantCondition.parse(token);
        if (c.isDefault()) return MenuLang.t("block_variant.condition");
        return c.targetLabel() + ":" + c.blocks().size();
    }

    /** Whether the token is a genuine (non-default) condition. */
    static boolean isSet(String token) {
        return !VariantCondition.parse(token).isDefault();
    }
}
