package net.minecraft;

/**
 * Stand-in for Minecraft's HopperBlock (intermediary class_2377).
 */
public class class_2377 extends class_2248 {
    public class_2377() {
        super("hopper", false, true);
    }
}
