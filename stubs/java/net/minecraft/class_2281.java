package net.minecraft;

/**
 * Stand-in for Minecraft's ChestBlock (intermediary class_2281).
 */
public class class_2281 extends class_2248 {
    public class_2281() {
        super("chest", false, true);
    }
}
