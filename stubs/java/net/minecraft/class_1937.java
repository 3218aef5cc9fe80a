package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Minecraft's World (intermediary class_1937): stores block states, with no redstone
 * simulation, in blocks 0 to 15 high; every chunk is loaded.
 */
public class class_1937 {
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    protected long time;

    /** getBlockState: air where nothing was set. */
    public class_2680 method_8320(class_2338 pos) {
        return blocks.getOrDefault(pos, class_2248.AIR.method_9564());
    }

    /** setBlockState: false, and no change, outside the height or when the state is the same. */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        if (pos.method_10264() < method_31607() || pos.method_10264() >= method_31600()
                || state.equals(method_8320(pos))) {
            return false;
        }
        blocks.put(pos, state);
        return true;
    }

    /** getTime */
    public long method_8510() {
        return time;
    }

    /** getBottomY */
    public int method_31607() {
        return 0;
    }

    /** getTopY */
    public int method_31600() {
        return 16;
    }

    /** getChunk */
    public class_2818 method_8497(int x, int z) {
        return new class_2818(this, new class_1923(x, z));
    }
}
