// Stand-in for Minecraft: the vanilla items the mod and the stand-in data use (every block gets a block item).
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

public final class Items {
    public static final Item AIR = block("air", p());
    public static final Item f_41952_ = block("brown_mushroom", p());
    public static final Item f_41953_ = block("red_mushroom", p());
    public static final Item f_42399_ = item("bowl");
    public static final Item f_42718_ = reg("suspicious_stew", new SuspiciousStewItem(p().stacksTo(1).food()));
    public static final Item f_42403_ = item("gunpowder");
    public static final Item f_42516_ = item("paper");
    public static final Item f_42689_ = item("firework_star");
    public static final Item f_42688_ = item("firework_rocket");
    public static final Item f_42613_ = item("fire_charge");
    public static final Item f_42587_ = item("gold_nugget");
    public static final Item f_42402_ = item("feather");
    public static final Item f_42682_ = block("creeper_head", p());
    public static final Item f_42683_ = block("dragon_head", p());
    public static final Item f_42680_ = block("player_head", p());
    public static final Item f_260451_ = block("piglin_head", p());
    public static final Item f_42678_ = block("skeleton_skull", p());
    public static final Item f_42679_ = block("wither_skeleton_skull", p());
    public static final Item f_42681_ = block("zombie_head", p());
    public static final Item f_42415_ = item("diamond");
    public static final Item f_42525_ = item("glowstone_dust");
    public static final Item f_42407_ = reg("leather_helmet", new DyeableArmorItem(EquipmentSlot.HEAD, p().durability(55)));
    public static final Item f_42408_ = reg("leather_chestplate", new DyeableArmorItem(EquipmentSlot.CHEST, p().durability(80)));
    public static final Item f_42462_ = reg("leather_leggings", new DyeableArmorItem(EquipmentSlot.LEGS, p().durability(75)));
    public static final Item f_42463_ = reg("leather_boots", new DyeableArmorItem(EquipmentSlot.FEET, p().durability(65)));
    public static final Item f_42265_ = block("shulker_box", p().stacksTo(1));
    public static final Item f_42266_ = box(DyeColor.WHITE);
    public static final Item f_42267_ = box(DyeColor.ORANGE);
    public static final Item f_42268_ = box(DyeColor.MAGENTA);
    public static final Item f_42269_ = box(DyeColor.LIGHT_BLUE);
    public static final Item f_42270_ = box(DyeColor.YELLOW);
    public static final Item f_42271_ = box(DyeColor.LIME);
    public static final Item f_42272_ = box(DyeColor.PINK);
    public static final Item f_42273_ = box(DyeColor.GRAY);
    public static final Item f_42274_ = box(DyeColor.LIGHT_GRAY);
    public static final Item f_42275_ = box(DyeColor.CYAN);
    public static final Item f_42224_ = box(DyeColor.PURPLE);
    public static final Item f_42225_ = box(DyeColor.BLUE);
    public static final Item f_42226_ = box(DyeColor.BROWN);
    public static final Item f_42227_ = box(DyeColor.GREEN);
    public static final Item f_42228_ = box(DyeColor.RED);
    public static final Item f_42229_ = box(DyeColor.BLACK);
    public static final Item f_42412_ = item("arrow");
    public static final Item f_42739_ = reg("lingering_potion", new PotionItem(p().stacksTo(1)));
    public static final Item f_42738_ = reg("tipped_arrow", new PotionItem(p()));
    public static final Item f_42737_ = item("spectral_arrow");
    public static final Item f_42740_ = reg("shield", new ShieldItem(p().durability(336)));
    public static final Item f_42573_ = reg("filled_map", new MapItem(p()));
    public static final Item f_42676_ = item("map");
    public static final Item f_42615_ = reg("written_book", new Item(p().stacksTo(16)));
    public static final Item f_42614_ = reg("writable_book", new Item(p().stacksTo(1)));
    public static final Item f_42460_ = item("brick");
    public static final Item f_271478_ = block("decorated_pot", p().stacksTo(1));
    public static final Item f_41960_ = block("crafting_table", p());
    public static final Item f_42522_ = item("compass");
    public static final Item f_42686_ = item("nether_star");
    public static final Item f_41995_ = block("bricks", p());
    public static final Item f_41937_ = block("red_wool", p());
    public static final Item f_42276_ = block("grass_block", p());
    public static final Item f_42451_ = reg("redstone", new BlockItem(blockOf("redstone_wire"), p()));
    public static final Item f_42385_ = reg("iron_pickaxe", new TieredItem(p().durability(250)));
    public static final Item f_42383_ = reg("iron_sword", new SwordItem(p().durability(250)));
    public static final Item f_42410_ = reg("apple", new Item(p().food()));
    public static final Item f_42416_ = item("iron_ingot");
    public static final Item f_42409_ = reg("flint_and_steel", new Item(p().durability(64)));
    public static final Item f_42574_ = reg("shears", new Item(p().durability(238)));
    public static final Item f_42523_ = reg("fishing_rod", new Item(p().durability(64)));
    public static final Item f_42524_ = item("clock");
    public static final Item f_42655_ = item("lead");
    public static final Item f_42656_ = item("name_tag");
    public static final Item f_42446_ = reg("bucket", new Item(p().stacksTo(16)));
    public static final Item f_42447_ = reg("water_bucket", new Item(p().stacksTo(1).craftRemainder(f_42446_)));
    public static final Item f_42448_ = reg("lava_bucket", new Item(p().stacksTo(1).craftRemainder(f_42446_)));
    public static final Item f_42713_ = reg("trident", new Item(p().durability(250)));
    public static final Item f_42589_ = reg("potion", new PotionItem(p().stacksTo(1)));
    public static final Item f_42455_ = reg("milk_bucket", new Item(p().stacksTo(1).craftRemainder(f_42446_)));
    public static final Item f_42787_ = reg("honey_bottle", new Item(p().stacksTo(16).food().craftRemainder(item("glass_bottle"))));

    static {
        for (String id : ("stick coal charcoal sugar angler_pottery_sherd archer_pottery_sherd arms_up_pottery_sherd"
                + " prize_pottery_sherd skull_pottery_sherd").split(" ")) {
            item(id);
        }
        reg("bow", new BowItem(p().durability(384)));
        reg("crossbow", new CrossbowItem(p().durability(465)));
        reg("enchanted_book", new Item(p().stacksTo(1)));
        // Only red and blue dyes exist here; vanilla has a dye item for each of the sixteen
        // colours.
        for (DyeColor color : new DyeColor[] {DyeColor.RED, DyeColor.BLUE}) {
            reg(color.getName() + "_dye", new DyeItem(color, p()));
        }
        // Only red and white banners exist here; vanilla has a banner for each of the sixteen
        // colours.
        for (DyeColor color : new DyeColor[] {DyeColor.RED, DyeColor.WHITE}) {
            reg(color.getName() + "_banner", new BannerItem(blockOf(color.getName() + "_banner"), color, p().stacksTo(16)));
        }
        // In vanilla some blocks, such as water and fire, have no item at all.
        for (Block block : ForgeRegistries.BLOCKS.getValues()) {
            if (!Item.BY_BLOCK.containsKey(block)) {
                block(ForgeRegistries.BLOCKS.getKey(block).m_135815_(), p());
            }
        }
    }

    private Items() {
    }

    public static void bootstrap() {
    }

    private static Item.Properties p() {
        return new Item.Properties();
    }

    private static Block blockOf(String id) {
        return ForgeRegistries.BLOCKS.getValue(new ResourceLocation(id));
    }

    private static Item item(String id) {
        return reg(id, new Item(p()));
    }

    private static Item block(String id, Item.Properties properties) {
        return reg(id, new BlockItem(blockOf(id), properties));
    }

    private static Item box(DyeColor color) {
        return block(color.getName() + "_shulker_box", p().stacksTo(1));
    }

    private static Item reg(String id, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation(id), item);
        return item;
    }
}
