package net.minecraft;

/**
 * Stand-in for Minecraft's Screen (intermediary class_437): a titled screen, never drawn.
 */
public class class_437 {
    public final class_2561 title;

    public class_437(class_2561 title) {
        this.title = title;
    }
}
