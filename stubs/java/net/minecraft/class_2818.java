package net.minecraft;

/**
 * Stand-in for Minecraft's WorldChunk (intermediary class_2818): a view of its world's blocks.
 */
public class class_2818 {
    private final class_1937 world;
    private final class_1923 pos;

    public class_2818(class_1937 world, class_1923 pos) {
        this.world = world;
        this.pos = pos;
    }

    public class_1923 method_12004() {
        return pos;
    }

    public class_2680 method_8320(class_2338 pos) {
        return world.method_8320(pos);
    }
}
