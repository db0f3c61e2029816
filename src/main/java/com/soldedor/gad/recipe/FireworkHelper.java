/*
 * Builds firework items from selection maps. Dye counts keyed by item id are expanded into one
 * DyeItem per unit, and their colors are written into a new star's "Explosion" tag. Fade colors
 * are added to a one-item copy of an existing star. The "Explosion" tags of chosen stars are
 * gathered into a rocket's "Fireworks" tag. Star choices are inventory slot indexes, and each one
 * is checked with InventoryRecipeMatcher.isCraftingSlot and isFireworkStarStack before use.
 */
package com.soldedor.gad.recipe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public final class FireworkHelper {
    /**
     * These shape ids are written as the star's "Type" byte. FireworkCraftSelection clamps to the
     * range from SHAPE_SMALL_BALL to SHAPE_BURST, so the ids must stay contiguous.
     */
    public static final int SHAPE_SMALL_BALL = 0;
    public static final int SHAPE_LARGE_BALL = 1;
    public static final int SHAPE_STAR = 2;
    public static final int SHAPE_CREEPER = 3;
    public static final int SHAPE_BURST = 4;

    private FireworkHelper() {
    }

    public static List<DyeItem> expandDyeSelections(Map<ResourceLocation, Integer> selections) {
        List<DyeItem> dyes = new ArrayList<>();
        // Ids that do not resolve to a DyeItem are skipped. A count of 3 for one dye yields three
        // list entries, and so three color entries later.
        selections.forEach((itemId, count) -> {
            Item item = ForgeRegistries.ITEMS.getValue(itemId);
            if (item instanceof DyeItem dyeItem) {
                for (int index = 0; index < count; index++) {
                    dyes.add(dyeItem);
                }
            }
        });
        return dyes;
    }

    public static List<Integer> dyeColors(List<DyeItem> dyes) {
        List<Integer> colors = new ArrayList<>();
        for (DyeItem dye : dyes) {
            colors.add(dye.m_41089_().m_41070_());
        }
        return colors;
    }

    public static ItemStack createFireworkStar(List<DyeItem> dyes, int shape, boolean trail, boolean flicker) {
        // No dyes means no star, so callers get ItemStack.f_41583_ instead of a colorless star.
        if (dyes.isEmpty()) {
            return ItemStack.f_41583_;
        }

        ItemStack star = new ItemStack(Items.f_42689_);
        CompoundTag explosion = star.m_41698_("Explosion");
        explosion.m_128408_("Colors", dyeColors(dyes));
        // There is no range check here, so the selection record's clamp is what keeps the shape
        // within the constants above.
        explosion.m_128344_("Type", (byte) shape);
        // Trail and Flicker are written only when set, so an unset flag leaves no key at all.
        if (trail) {
            explosion.m_128379_("Trail", true);
        }
        if (flicker) {
            explosion.m_128379_("Flicker", true);
        }
        return star;
    }

    public static ItemStack applyFadeColors(ItemStack sourceStar, List<DyeItem> fadeDyes) {
        // A result is built only from a non-empty star stack with at least one fade dye. Every
        // other case returns ItemStack.f_41583_.
        if (sourceStar.m_41619_() || !sourceStar.m_150930_(Items.f_42689_) || fadeDyes.isEmpty()) {
            return ItemStack.f_41583_;
        }

        // The work is done on a one-item copy, so the caller's source stack is left as it was.
        ItemStack result = copySingle(sourceStar);
        CompoundTag explosion = result.m_41698_("Explosion");
        explosion.m_128408_("FadeColors", dyeColors(fadeDyes));
        return result;
    }

    public static ItemStack createFireworkRocket(int flight, List<ItemStack> stars) {
        // Every craft yields a stack of three rockets, whatever stars are passed.
        ItemStack rocket = new ItemStack(Items.f_42688_, 3);
        CompoundTag fireworks = rocket.m_41698_("Fireworks");
        // Flight is clamped again because this method takes a raw int; a flight of 5 is written as
        // 3.
        fireworks.m_128344_("Flight", (byte) Math.max(1, Math.min(3, flight)));

        if (!stars.isEmpty()) {
            ListTag explosions = new ListTag();
            for (ItemStack star : stars) {
                // Stars without an "Explosion" compound are skipped. If none contribute, no
                // "Explosions" key is written and the rocket carries only "Flight".
                CompoundTag explosion = star.m_41737_("Explosion");
                if (explosion != null) {
                    explosions.add(explosion.m_6426_());
                }
            }
            if (!explosions.isEmpty()) {
                fireworks.m_128365_("Explosions", explosions);
            }
        }

        return rocket;
    }

    /**
     * Gives a one-unit sample of a stack for star sources, fade results and each expanded star
     * entry.
     */
    public static ItemStack copySingle(ItemStack stack) {
        ItemStack copy = stack.m_41777_();
        copy.m_41764_(1);
        return copy;
    }

    public static boolean isFireworkStarStack(ItemStack stack) {
        return !stack.m_41619_()
                && stack.m_150930_(Items.f_42689_)
                && stack.m_41782_()
                && stack.m_41783_().m_128425_("Explosion", 10);
    }

    /**
     * A stack is returned only while the slot is a crafting slot and its current contents still
     * pass ItemStack.m_150942_ against the snapshot. A selection made before the inventory changed
     * therefore yields ItemStack.f_41583_.
     */
    public static ItemStack getFireworkStarSource(Inventory inventory, int slot, ItemStack snapshot) {
        if (InventoryRecipeMatcher.isCraftingSlot(inventory, slot)) {
            ItemStack stack = inventory.m_8020_(slot);
            if (!stack.m_41619_() && ItemStack.m_150942_(stack, snapshot)) {
                return copySingle(stack);
            }
        }

        return ItemStack.f_41583_;
    }

    public static List<ItemStack> expandSelectedStars(Inventory inventory, Map<Integer, Integer> starSelections) {
        List<ItemStack> stars = new ArrayList<>();
        // Out-of-range slots and slots that no longer hold a star are skipped silently. With a
        // star in slot 4, the entry {4=2} adds two single-star copies of that slot.
        for (Map.Entry<Integer, Integer> entry : starSelections.entrySet()) {
            int slot = entry.getKey();
            if (!InventoryRecipeMatcher.isCraftingSlot(inventory, slot)) {
                continue;
            }
            ItemStack stack = inventory.m_8020_(slot);
            if (!isFireworkStarStack(stack)) {
                continue;
            }
            for (int count = 0; count < entry.getValue(); count++) {
                stars.add(copySingle(stack));
            }
        }
        return stars;
    }

    public static Map<Integer, Integer> collectAvailableFireworkStarSlots(Inventory inventory) {
        LinkedHashMap<Integer, Integer> stars = new LinkedHashMap<>();
        // Scans slot 0 up to getCraftingSlotCount in ascending order and keeps only star stacks.
        // The result is read-only and keeps that slot order.
        for (int slot = 0; slot < InventoryRecipeMatcher.getCraftingSlotCount(inventory); slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            if (isFireworkStarStack(stack)) {
                stars.put(slot, stack.m_41613_());
            }
        }
        return Collections.unmodifiableMap(stars);
    }
}
