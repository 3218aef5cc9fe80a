package net.minecraft;

import java.util.List;

/**
 * Stand-in for Minecraft's Properties (intermediary class_2741): the shared state properties.
 */
public class class_2741 {
    /** HORIZONTAL_FACING: for a repeater or comparator, the side its input comes from. */
    public static final class_2769<class_2350> field_12481 = new class_2769<>("facing",
            List.of(class_2350.NORTH, class_2350.SOUTH, class_2350.WEST, class_2350.EAST));
    /** POWERED */
    public static final class_2769<Boolean> field_12484 = new class_2769<>("powered", List.of(false, true));
}
