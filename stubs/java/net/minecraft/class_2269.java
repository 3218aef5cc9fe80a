package net.minecraft;

/**
 * Stand-in for Minecraft's ButtonBlock (intermediary class_2269).
 */
public class class_2269 extends class_2248 {
    public class_2269() {
        super("stone_button", true, false, class_2741.field_12484);
    }
}
