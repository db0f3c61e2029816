// Stand-in for Minecraft: the vanilla blocks the mod and the stand-in data use.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.DyeColor;
import net.minecraftforge.registries.ForgeRegistries;

public final class Blocks {
    public static final Block AIR = reg("air", new Block(false));
    public static final Block f_50091_ = reg("crafting_table", new Block(true));
    public static final Block f_50457_ = box(DyeColor.WHITE);
    public static final Block f_50458_ = box(DyeColor.ORANGE);
    public static final Block f_50459_ = box(DyeColor.MAGENTA);
    public static final Block f_50460_ = box(DyeColor.LIGHT_BLUE);
    public static final Block f_50461_ = box(DyeColor.YELLOW);
    public static final Block f_50462_ = box(DyeColor.LIME);
    public static final Block f_50463_ = box(DyeColor.PINK);
    public static final Block f_50464_ = box(DyeColor.GRAY);
    public static final Block f_50465_ = box(DyeColor.LIGHT_GRAY);
    public static final Block f_50466_ = box(DyeColor.CYAN);
    public static final Block f_50520_ = box(DyeColor.PURPLE);
    public static final Block f_50521_ = box(DyeColor.BLUE);
    public static final Block f_50522_ = box(DyeColor.BROWN);
    public static final Block f_50523_ = box(DyeColor.GREEN);
    public static final Block f_50524_ = box(DyeColor.RED);
    public static final Block f_50525_ = box(DyeColor.BLACK);

    static {
        reg("shulker_box", new ShulkerBoxBlock());
        // Chests and decorated pots are plain solid Blocks here, not the block classes Minecraft
        // gives them.
        for (String id : "stone grass_block bricks oak_log birch_log oak_planks birch_planks chest decorated_pot red_wool".split(" ")) {
            reg(id, new Block(true));
        }
        for (String id : ("brown_mushroom red_mushroom torch redstone_wire creeper_head dragon_head player_head piglin_head"
                + " skeleton_skull wither_skeleton_skull zombie_head red_banner white_banner").split(" ")) {
            reg(id, new Block(false));
        }
        reg("poppy", new FlowerBlock(MobEffects.NIGHT_VISION, 100));
    }

    private Blocks() {
    }

    public static void bootstrap() {
    }

    private static Block box(DyeColor color) {
        // Unlike the real ShulkerBoxBlock, this one keeps no DyeColor; the color only forms the
        // registry id, so WHITE gives white_shulker_box.
        return reg(color.getName() + "_shulker_box", new ShulkerBoxBlock());
    }

    private static Block reg(String id, Block block) {
        ForgeRegistries.BLOCKS.register(new ResourceLocation(id), block);
        return block;
    }
}
