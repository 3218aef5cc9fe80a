package net.minecraft;

/**
 * Stand-in for Minecraft's RepeaterBlock (intermediary class_2462).
 */
public class class_2462 extends class_2312 {
    /** DELAY */
    public static final class_2769<Integer> field_11451 = class_2769.ofRange("delay", 1, 4);

    public class_2462() {
        super("repeater", class_2741.field_12481, field_11451);
    }
}
