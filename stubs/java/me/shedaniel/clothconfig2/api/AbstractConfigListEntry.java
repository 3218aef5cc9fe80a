package me.shedaniel.clothconfig2.api;

import net.minecraft.class_2561;

/**
 * Stand-in for Cloth Config's AbstractConfigListEntry: one setting on the screen, with its value.
 */
public class AbstractConfigListEntry<T> {
    private final FieldBuilder<T> field;
    private T value;

    AbstractConfigListEntry(FieldBuilder<T> field) {
        this.field = field;
        this.value = field.value;
    }

    public class_2561 getFieldName() {
        return field.name;
    }

    public class_2561 getTooltip() {
        return field.tooltip;
    }

    /** The texts this entry takes, as "1-32" or "true|false". */
    public String getValues() {
        return field.values;
    }

    public T getValue() {
        return value;
    }

    /** False, and no change, when the text is none of this entry's values. */
    public boolean setValue(String text) {
        T parsed = field.parser.apply(text);
        if (parsed == null) {
            return false;
        }
        value = parsed;
        return true;
    }

    public void save() {
        field.saveConsumer.accept(value);
    }
}
