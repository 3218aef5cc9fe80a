package net.minecraft;

/**
 * Stand-in for Minecraft's TrappedChestBlock (intermediary class_2531).
 */
public class class_2531 extends class_2248 {
    public class_2531() {
        super("trapped_chest", true, true);
    }
}
