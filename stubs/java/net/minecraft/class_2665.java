package net.minecraft;

/**
 * Stand-in for Minecraft's PistonBlock (intermediary class_2665).
 */
public class class_2665 extends class_2248 {
    public class_2665() {
        super("piston", false, false);
    }
}
