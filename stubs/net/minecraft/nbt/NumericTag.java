// Stand-in for Minecraft: the numeric NBT tags (byte 1, short 2, int 3, long 4, float 5, double 6).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Minecraft has no concrete class like this: each numeric type has its own tag class (ByteTag,
 * IntTag and so on) under an abstract NumericTag, while here one class holds both the type id and
 * the value.
 */
public final class NumericTag implements Tag {
    private static final String SUFFIXES = "?bsiLfd";
    private final byte type;
    private final Number value;

    public NumericTag(int type, Number value) {
        this.type = (byte) type;
        this.value = switch (type) {
            case 1 -> value.byteValue();
            case 2 -> value.shortValue();
            case 3 -> value.intValue();
            case 4 -> value.longValue();
            case 5 -> value.floatValue();
            case 6 -> value.doubleValue();
            default -> throw new IllegalArgumentException("Not a numeric tag type: " + type);
        };
    }

    static NumericTag read(byte type, DataInput in) throws IOException {
        return switch (type) {
            case 1 -> new NumericTag(type, in.readByte());
            case 2 -> new NumericTag(type, in.readShort());
            case 3 -> new NumericTag(type, in.readInt());
            case 4 -> new NumericTag(type, in.readLong());
            case 5 -> new NumericTag(type, in.readFloat());
            case 6 -> new NumericTag(type, in.readDouble());
            default -> throw new IOException("Unknown tag type " + type);
        };
    }

    public Number getAsNumber() {
        return value;
    }

    public byte getId() {
        return type;
    }

    public NumericTag m_6426_() {
        return this;
    }

    public void write(DataOutput out) throws IOException {
        switch (type) {
            case 1 -> out.writeByte(value.byteValue());
            case 2 -> out.writeShort(value.shortValue());
            case 3 -> out.writeInt(value.intValue());
            case 4 -> out.writeLong(value.longValue());
            case 5 -> out.writeFloat(value.floatValue());
            default -> out.writeDouble(value.doubleValue());
        }
    }

    public boolean equals(Object other) {
        return other instanceof NumericTag tag && tag.type == type && tag.value.equals(value);
    }

    public int hashCode() {
        return value.hashCode();
    }

    public String toString() {
        return type == 3 ? value.toString() : value + SUFFIXES.substring(type, type + 1);
    }
}
