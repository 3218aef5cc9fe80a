package me.shedaniel.clothconfig2.api;

import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.class_2561;

/**
 * Stand-in for Cloth Config's FieldBuilder, the base of its entry builders.
 */
public class FieldBuilder<T> {
    final class_2561 name;
    final T value;
    final String values;
    final Function<String, T> parser;
    class_2561 tooltip;
    Consumer<T> saveConsumer = value -> { };

    FieldBuilder(class_2561 name, T value, String values, Function<String, T> parser) {
        this.name = name;
        this.value = value;
        this.values = values;
        this.parser = parser;
    }

    /** There is no reset button here, so the default is not kept. */
    public FieldBuilder<T> setDefaultValue(T defaultValue) {
        return this;
    }

    public FieldBuilder<T> setTooltip(class_2561 tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    public FieldBuilder<T> setSaveConsumer(Consumer<T> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return this;
    }

    public AbstractConfigListEntry<T> build() {
        return new AbstractConfigListEntry<>(this);
    }
}
