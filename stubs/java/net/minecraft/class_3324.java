package net.minecraft;

/**
 * Stand-in for Minecraft's PlayerManager (intermediary class_3324).
 */
public class class_3324 {
    private final int viewDistance;

    public class_3324(int viewDistance) {
        this.viewDistance = viewDistance;
    }

    /** getViewDistance, in chunks */
    public int method_14568() {
        return viewDistance;
    }
}
