/*
 * The two comparator modes, each printed as its state-value name.
 */
package net.minecraft;

/**
 * Stand-in for Minecraft's ComparatorMode (intermediary class_2747).
 */
public enum class_2747 {
    field_12576("compare"),
    field_12578("subtract");

    private final String name;

    class_2747(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
