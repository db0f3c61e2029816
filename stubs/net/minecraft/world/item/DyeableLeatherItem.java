// Stand-in for Minecraft: leather armour that takes dye colours (stored in display.color).
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.nbt.CompoundTag;

public interface DyeableLeatherItem {
    // Averages the existing colour and the dyes per channel, then rescales so the brightest channel
    // matches the average of each colour's brightest channel (dye channels go through float 0..1 like vanilla).
    static ItemStack m_41118_(ItemStack armor, List<DyeItem> dyes) {
        if (!(armor.m_41720_() instanceof DyeableLeatherItem)) {
            return ItemStack.f_41583_;
        }
        ItemStack result = armor.m_41777_();
        result.m_41764_(1);
        int[] sum = new int[3];
        int brightness = 0;
        int count = 0;
        CompoundTag display = result.m_41737_("display");
        if (display != null && display.m_128425_("color", 99)) {
            brightness += add(sum, display.m_128451_("color"));
            count++;
        }
        for (DyeItem dye : dyes) {
            int rgb = 0;
            for (int shift = 16; shift >= 0; shift -= 8) {
                rgb = rgb << 8 | (int) ((dye.m_41089_().getTextureColor() >> shift & 255) / 255.0F * 255.0F);
            }
            brightness += add(sum, rgb);
            count++;
        }
        if (count == 0) {
            return result;
        }
        float meanBrightness = (float) brightness / count;
        float maxChannel = Math.max(sum[0] / count, Math.max(sum[1] / count, sum[2] / count));
        int color = 0;
        for (int channel : sum) {
            color = color << 8 | (int) ((float) (channel / count) * meanBrightness / maxChannel);
        }
        result.m_41698_("display").m_128405_("color", color);
        return result;
    }

    private static int add(int[] sum, int color) {
        int r = color >> 16 & 255;
        int g = color >> 8 & 255;
        int b = color & 255;
        sum[0] += r;
        sum[1] += g;
        sum[2] += b;
        return Math.max(r, Math.max(g, b));
    }
}
