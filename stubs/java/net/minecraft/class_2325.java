package net.minecraft;

/**
 * Stand-in for Minecraft's DropperBlock (intermediary class_2325).
 */
public class class_2325 extends class_2248 {
    public class_2325() {
        super("dropper", false, true);
    }
}
