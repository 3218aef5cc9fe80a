package net.minecraft;

/**
 * Stand-in for Minecraft's RedstoneTorchBlock (intermediary class_2459).
 */
public class class_2459 extends class_2248 {
    public class_2459() {
        super("redstone_torch", true, false);
    }
}
