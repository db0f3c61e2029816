// Stand-in for Minecraft: a stack of items with a count and an optional NBT tag.
package net.minecraft.world.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;
import org.jetbrains.annotations.Nullable;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack(null, 0);
    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    public boolean m_41619_() {
        return this == f_41583_ || item == null || item == Items.AIR || count <= 0;
    }

    public Item m_41720_() {
        return m_41619_() ? Items.AIR : item;
    }

    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    public void m_41764_(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        m_41764_(count + amount);
    }

    public void m_41774_(int amount) {
        grow(-amount);
    }

    public int getMaxStackSize() {
        return m_41720_().getMaxStackSize();
    }

    public ItemStack m_41777_() {
        if (m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.tag = tag == null ? null : tag.m_6426_();
        return copy;
    }

    // Takes up to amount items off this (non-empty) stack into a new stack.
    public ItemStack split(int amount) {
        ItemStack taken = m_41777_();
        taken.m_41764_(Math.min(amount, count));
        m_41774_(taken.m_41613_());
        return taken;
    }

    public boolean m_150930_(Item item) {
        return m_41720_() == item;
    }

    public boolean m_204117_(TagKey<Item> tag) {
        return m_41720_().m_204114_().m_203656_(tag);
    }

    public static boolean m_150942_(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_() && (a.m_41619_() && b.m_41619_() || Objects.equals(a.tag, b.tag));
    }

    public boolean m_41782_() {
        return !m_41619_() && tag != null && !tag.isEmpty();
    }

    @Nullable
    public CompoundTag m_41783_() {
        return tag;
    }

    // The shared EMPTY stack never keeps a tag.
    public CompoundTag m_41784_() {
        if (tag == null) {
            CompoundTag created = new CompoundTag();
            if (this != f_41583_) {
                tag = created;
            }
            return created;
        }
        return tag;
    }

    public CompoundTag m_41698_(String key) {
        CompoundTag element = m_41737_(key);
        if (element == null) {
            element = new CompoundTag();
            m_41784_().m_128365_(key, element);
        }
        return element;
    }

    @Nullable
    public CompoundTag m_41737_(String key) {
        return tag != null && tag.m_128425_(key, 10) ? tag.getCompound(key) : null;
    }

    public void m_41751_(@Nullable CompoundTag tag) {
        if (this != f_41583_) {
            this.tag = tag;
        }
    }

    public boolean m_41763_() {
        return !m_41619_() && item.m_41462_() > 0 && (tag == null || !tag.getBoolean("Unbreakable"));
    }

    public boolean m_41768_() {
        return m_41763_() && m_41773_() > 0;
    }

    public int m_41773_() {
        return tag == null ? 0 : tag.m_128451_("Damage");
    }

    public void m_41721_(int damage) {
        m_41784_().m_128405_("Damage", Math.max(0, damage));
    }

    public ItemStack getCraftingRemainingItem() {
        Item remainder = m_41720_().getCraftingRemainingItem();
        return remainder == null ? f_41583_ : new ItemStack(remainder);
    }

    public boolean m_41614_() {
        return m_41720_().isEdible();
    }

    // Custom name from display.Name (a JSON text {"text":...} or a plain string), else the item's name.
    public Component m_41786_() {
        CompoundTag display = m_41737_("display");
        if (display != null && display.m_128425_("Name", 8)) {
            String name = display.getString("Name");
            // Only a top-level text field or a JSON string is read, and an unparsable name shows
            // raw; vanilla reads the full text component and on failure removes Name and shows the
            // item's name.
            try {
                JsonElement json = JsonParser.parseString(name);
                name = json.isJsonObject() ? json.getAsJsonObject().get("text").getAsString() : json.getAsString();
            } catch (RuntimeException ignored) {
            }
            return Component.m_237113_(name);
        }
        return m_41720_().getName(this);
    }

    public List<Component> m_41651_(@Nullable Player player, TooltipFlag flag) {
        // Lore, attribute modifiers, the Unbreakable line and HideFlags are left out, unlike
        // vanilla.
        List<Component> lines = new ArrayList<>();
        MutableComponent name = m_41786_().m_6881_();
        CompoundTag display = m_41737_("display");
        lines.add(display != null && display.m_128425_("Name", 8) ? name.m_130940_(ChatFormatting.ITALIC) : name);
        if (m_41720_() instanceof DyeableLeatherItem && display != null && display.m_128425_("color", 99)) {
            lines.add(flag.isAdvanced()
                    ? Component.m_237110_("item.color", String.format("#%06X", display.m_128451_("color"))).m_130940_(ChatFormatting.GRAY)
                    : Component.m_237115_("item.dyed").m_130940_(ChatFormatting.GRAY));
        }
        EnchantmentHelper.m_44831_(this).forEach((enchantment, level) -> lines.add(enchantment.getFullname(level)));
        if (flag.isAdvanced()) {
            if (m_41768_()) {
                lines.add(Component.m_237110_("item.durability", item.m_41462_() - m_41773_(), item.m_41462_()));
            }
            lines.add(Component.m_237113_(String.valueOf(ForgeRegistries.ITEMS.getKey(m_41720_()))).m_130940_(ChatFormatting.DARK_GRAY));
            if (m_41782_()) {
                lines.add(Component.m_237110_("item.nbt_tags", tag.size()).m_130940_(ChatFormatting.DARK_GRAY));
            }
        }
        return lines;
    }

    public boolean m_150947_() {
        return m_41768_();
    }

    public int m_150948_() {
        return Math.round(13.0F - m_41773_() * 13.0F / m_41720_().m_41462_());
    }

    // Hue from red (broken) to green (new), full saturation and value.
    public int m_150949_() {
        float hue = Math.max(0.0F, (m_41720_().m_41462_() - (float) m_41773_()) / m_41720_().m_41462_()) * 2.0F;
        int sector = Math.min((int) hue, 2);
        float f = hue - sector;
        float red = sector == 0 ? 1.0F : sector == 1 ? 1.0F - f : 0.0F;
        float green = sector == 0 ? f : 1.0F;
        return (int) (red * 255.0F) << 16 | (int) (green * 255.0F) << 8;
    }

    public String toString() {
        return m_41613_() + " " + m_41720_();
    }
}
