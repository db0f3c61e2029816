// Stand-in for Minecraft: an NBT tag, with the binary form used on the wire.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte getId();

    Tag m_6426_();

    void write(DataOutput out) throws IOException;

    default String getAsString() {
        return toString();
    }

    static Tag read(byte type, DataInput in) throws IOException {
        switch (type) {
            case 8:
                return StringTag.m_129297_(in.readUTF());
            case 9:
                ListTag list = new ListTag();
                byte elementType = in.readByte();
                for (int i = in.readInt(); i > 0; i--) {
                    list.add(read(elementType, in));
                }
                return list;
            case 10:
                CompoundTag compound = new CompoundTag();
                for (byte t = in.readByte(); t != 0; t = in.readByte()) {
                    String key = in.readUTF();
                    compound.m_128365_(key, read(t, in));
                }
                return compound;
            case 11:
                int[] values = new int[in.readInt()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = in.readInt();
                }
                return new IntArrayTag(values);
            // Type ids 7 and 12 (byte and long arrays), which Minecraft's NBT reader handles, fall
            // through to here and throw IOException.
            default:
                return NumericTag.read(type, in);
        }
    }
}
