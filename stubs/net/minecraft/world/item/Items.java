// Stand-in for Minecraft's Items: the vanilla items the mod and the host use.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    private Items() {}

    public static final Item AIR = register("air", new Item());
    public static final Item STONE = register("stone", new BlockItem(Blocks.STONE));
    public static final Item CHEST = register("chest", new BlockItem(Blocks.CHEST));
    public static final Item DIAMOND = register("diamond", new Item());
    public static final Item MELON_SLICE = register("melon_slice", new Item());
    // Icons of the options rows and the rewards.
    public static final Item BARRIER = register("barrier", new Item());
    /**
     * The bell, bookshelf, cake, crafting table, glass, hopper, jukebox, lectern, note block,
     * piston and tinted glass are plain items here, unlike Minecraft, where each is a block item,
     * so none of them enters Item.BY_BLOCK or passes a BlockItem check.
     */
    public static final Item BELL = register("bell", new Item());
    public static final Item BONE = register("bone", new Item());
    public static final Item BOOK = register("book", new Item());
    public static final Item BOOKSHELF = register("bookshelf", new Item());
    public static final Item CAKE = register("cake", new Item());
    public static final Item CLOCK = register("clock", new Item());
    public static final Item COMPASS = register("compass", new Item());
    public static final Item CRAFTING_TABLE = register("crafting_table", new Item());
    public static final Item EMERALD = register("emerald", new Item());
    public static final Item ENDER_CHEST = register("ender_chest", new BlockItem(Blocks.ENDER_CHEST));
    public static final Item ENDER_EYE = register("ender_eye", new Item());
    public static final Item EXPERIENCE_BOTTLE = register("experience_bottle", new Item());
    public static final Item FEATHER = register("feather", new Item());
    public static final Item FILLED_MAP = register("filled_map", new Item());
    public static final Item GLASS = register("glass", new Item());
    public static final Item GOAT_HORN = register("goat_horn", new Item());
    public static final Item GOLDEN_APPLE = register("golden_apple", new Item());
    public static final Item HOPPER = register("hopper", new Item());
    public static final Item IRON_SWORD = register("iron_sword", new Item());
    public static final Item ITEM_FRAME = register("item_frame", new Item());
    public static final Item JUKEBOX = register("jukebox", new Item());
    public static final Item KNOWLEDGE_BOOK = register("knowledge_book", new Item());
    /**
     * Both buckets are plain items in this stub, while in Minecraft each is a bucket item that
     * places or picks up its fluid.
     */
    public static final Item WATER_BUCKET = register("water_bucket", new Item());
    public static final Item LAVA_BUCKET = register("lava_bucket", new Item());
    public static final Item LECTERN = register("lectern", new Item());
    public static final Item MAP = register("map", new Item());
    public static final Item MINECART = register("minecart", new Item());
    public static final Item NAME_TAG = register("name_tag", new Item());
    public static final Item NOTE_BLOCK = register("note_block", new Item());
    public static final Item OAK_SIGN = register("oak_sign", new Item());
    public static final Item PAINTING = register("painting", new Item());
    public static final Item PAPER = register("paper", new Item());
    public static final Item PISTON = register("piston", new Item());
    public static final Item PURPLE_DYE = register("purple_dye", new Item());
    public static final Item RECOVERY_COMPASS = register("recovery_compass", new Item());
    public static final Item REDSTONE = register("redstone", new Item());
    public static final Item SPYGLASS = register("spyglass", new Item());
    public static final Item TINTED_GLASS = register("tinted_glass", new Item());
    public static final Item WIND_CHARGE = register("wind_charge", new Item());
    public static final Item WRITABLE_BOOK = register("writable_book", new Item());
    public static final Item WRITTEN_BOOK = register("written_book", new Item());
    public static final Item WOODEN_PICKAXE = register("wooden_pickaxe", new DiggerItem("pickaxe", 2.0F, 59));
    public static final Item STONE_PICKAXE = register("stone_pickaxe", new DiggerItem("pickaxe", 4.0F, 131));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new DiggerItem("pickaxe", 6.0F, 250));
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", new DiggerItem("pickaxe", 8.0F, 1561));

    public static final Item TRIAL_KEY = register("trial_key", new Item());
    public static final Item OMINOUS_TRIAL_KEY = register("ominous_trial_key", new Item());
    public static final Item ARMOR_STAND = register("armor_stand", new Item());
    public static final Item VAULT = register("vault", new BlockItem(Blocks.VAULT));
    public static final Item PLAYER_HEAD = register("player_head", new BlockItem(Blocks.PLAYER_HEAD));
    public static final Item OAK_PLANKS = register("oak_planks", new BlockItem(Blocks.OAK_PLANKS));
    public static final Item OAK_DOOR = register("oak_door", new BlockItem(Blocks.OAK_DOOR));
    public static final Item OAK_FENCE = register("oak_fence", new BlockItem(Blocks.OAK_FENCE));
    public static final Item SUGAR_CANE = register("sugar_cane", new BlockItem(Blocks.SUGAR_CANE));
    public static final Item COW_SPAWN_EGG = register("cow_spawn_egg", new SpawnEggItem(net.minecraft.world.entity.EntityType.COW));

    public static <T extends Item> T register(String name, T item) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(name), item);
    }
}
