package games.brennan.dungeontrain.client.support;

import games.brennan.dungeontrain.registry.ModItems;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Item icons for the community rewards and the support tiers.
 */
public final class RewardIcons {

    private RewardIcons() {}

    public static ItemStack of(CommunityRewards.Reward reward) {
        return switch (reward) {
            case QUICKER_STREAMS -> new ItemStack(Items.CLOCK);            // going live sooner
            case VOICE_ON_STREAM -> new ItemStack(Items.GOAT_HORN);        // your voice on a stream
            case TWO_STREAMS -> new ItemStack(ModItems.LIVE_HEADPIECE.get()); // the second stream
            case HD_STREAMS -> new ItemStack(Items.SPYGLASS);              // the quality
            case REPLAYS_KEPT -> new ItemStack(Items.RECOVERY_COMPASS);    // the record
            case LIVE_TRANSLATION -> new ItemStack(Items.BOOK);            // the translation
        };
    }

    /** Item for each {@link SupportTier}. */
    public static ItemStack of(SupportTier tier) {
        return switch (tier) {
            case HELP_DEV -> new ItemStack(Items.NAME_TAG);          // you joined the team
            case BIG_FAN -> new ItemStack(Items.WRITABLE_BOOK);      // you told us
            case SERVER_COSTS -> new ItemStack(Items.MINECART);      // the ride's rolling
        };
    }

    /** Render the reward's icon at screen {@code (x, y)} (a 16px item). */
    public static void render(GuiGraphics g, CommunityRewards.Reward reward, int x, int y) {
        ItemStack stack = of(reward);
        if (reward != CommunityRewards.Reward.TWO_STREAMS) {
            g.renderItem(stack, x, y);
            return;
        }
        // Two streams: two offset copies of the headpiece, one drawn behind the other.
        g.pose().pushPose();
        g.pose().translate(0, 0, -20);
        g.renderItem(stack, x + 3, y - 1);
        g.pose().popPose();

        g.pose().pushPose();
        g.pose().translate(0, 0, 20);
        g.renderItem(stack, x - 1, y + 3);
        g.pose().popPose();
    }

}
