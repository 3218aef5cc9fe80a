package net.minecraft;

/**
 * Stand-in for Minecraft's ChunkPos (intermediary class_1923): a 16 x 16 column of blocks.
 */
public class class_1923 {
    public final int field_9181;
    public final int field_9180;

    public class_1923(int x, int z) {
        this.field_9181 = x;
        this.field_9180 = z;
    }

    public class_1923(class_2338 pos) {
        this(pos.method_10263() >> 4, pos.method_10260() >> 4);
    }

    public long method_8324() {
        return (long) field_9181 & 0xFFFFFFFFL | ((long) field_9180 & 0xFFFFFFFFL) << 32;
    }

    /** The block at x, z (0 to 15) inside this chunk, at height y. */
    public class_2338 method_35231(int x, int y, int z) {
        return new class_2338((field_9181 << 4) + x, y, (field_9180 << 4) + z);
    }
}
