package net.minecraft;

/**
 * Stand-in for Minecraft's AbstractRedstoneGateBlock (intermediary class_2312), the base of the
 * repeater and the comparator: it emits power and faces its input side.
 */
public abstract class class_2312 extends class_2248 {
    protected class_2312(String id, class_2769<?>... properties) {
        super(id, true, false, properties);
    }
}
