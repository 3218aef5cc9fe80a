package net.minecraft;

/**
 * Stand-in for Minecraft's DispenserBlock (intermediary class_2315).
 */
public class class_2315 extends class_2248 {
    public class_2315() {
        super("dispenser", false, true);
    }
}
