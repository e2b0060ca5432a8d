// Stand-in for Edible Backpacks' attachments: the backpack a player carries, with its slots.
package games.brennan.ediblebackpacks.registry;

import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.items.ItemStackHandler;

public final class ModAttachments {
    private ModAttachments() {}

    public record Backpack(ItemStackHandler items) {}

    public static final AttachmentType<Backpack> BACKPACK =
        AttachmentType.builder(() -> new Backpack(new ItemStackHandler(27))).build();
}
