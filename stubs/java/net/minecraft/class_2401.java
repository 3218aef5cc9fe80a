package net.minecraft;

/**
 * Stand-in for Minecraft's LeverBlock (intermediary class_2401).
 */
public class class_2401 extends class_2248 {
    public class_2401() {
        super("lever", true, false, class_2741.field_12484);
    }
}
