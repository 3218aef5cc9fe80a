package net.minecraft;

/**
 * Stand-in for Minecraft's ServerPlayerEntity (intermediary class_3222): a player standing still.
 */
public class class_3222 {
    private final class_1923 chunkPos;

    public class_3222(class_1923 chunkPos) {
        this.chunkPos = chunkPos;
    }

    /** getChunkPos */
    public class_1923 method_31476() {
        return chunkPos;
    }
}
