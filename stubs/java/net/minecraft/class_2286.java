package net.minecraft;

/**
 * Stand-in for Minecraft's ComparatorBlock (intermediary class_2286).
 */
public class class_2286 extends class_2312 {
    /** MODE */
    public static final class_2769<class_2747> field_10789 = new class_2769<>("mode",
            java.util.List.of(class_2747.values()));

    /**
     * Only two properties, where Minecraft's comparator has facing, mode and powered.
     */
    public class_2286() {
        super("comparator", class_2741.field_12481, field_10789);
    }
}
