package net.minecraft;

/**
 * Stand-in for Minecraft's PressurePlateBlock (intermediary class_2440).
 */
public class class_2440 extends class_2248 {
    public class_2440() {
        super("stone_pressure_plate", true, false, class_2741.field_12484);
    }
}
