package net.minecraft;

/**
 * Stand-in for Minecraft's RedstoneWireBlock (intermediary class_2457).
 */
public class class_2457 extends class_2248 {
    /** POWER */
    public static final class_2769<Integer> field_11432 = class_2769.ofRange("power", 0, 15);

    public class_2457() {
        super("redstone_wire", true, false, field_11432);
    }
}
