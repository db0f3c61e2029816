// Stand-in for Minecraft: reads and writes a stack's enchantment list ({id, lvl} entries).
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class EnchantmentHelper {
    private static String listKey(ItemStack stack) {
        return stack.m_41720_().toString().equals("enchanted_book") ? "StoredEnchantments" : "Enchantments";
    }

    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) {
        Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();
        CompoundTag tag = stack.m_41783_();
        ListTag list = tag == null ? new ListTag() : tag.m_128437_(listKey(stack), 10);
        for (int i = 0; i < list.size(); i++) {
            ResourceLocation id = ResourceLocation.m_135820_(list.getCompound(i).getString("id"));
            Enchantment enchantment = id == null ? null : ForgeRegistries.ENCHANTMENTS.getValue(id);
            if (enchantment != null) {
                // Levels are taken as stored in this stub; Minecraft clamps each level it reads to
                // 0 through 255.
                enchantments.put(enchantment, list.getCompound(i).m_128451_("lvl"));
            }
        }
        return enchantments;
    }

    public static void m_44865_(Map<Enchantment, Integer> enchantments, ItemStack stack) {
        ListTag list = new ListTag();
        enchantments.forEach((enchantment, level) -> {
            if (enchantment != null) {
                CompoundTag entry = new CompoundTag();
                entry.m_128359_("id", ForgeRegistries.ENCHANTMENTS.getKey(enchantment).toString());
                entry.putShort("lvl", level.shortValue());
                list.add(entry);
            }
        });
        if (!list.isEmpty()) {
            // For an enchanted book the stored list is replaced outright here, whereas Minecraft
            // adds each entry to the book's existing stored enchantments.
            stack.m_41784_().m_128365_(listKey(stack), list);
        } else if (stack.m_41783_() != null) {
            stack.m_41783_().remove(listKey(stack));
        }
    }
}
