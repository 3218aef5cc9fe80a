package me.shedaniel.clothconfig2.api;

import java.util.Arrays;
import java.util.stream.Collectors;

import net.minecraft.class_2561;

/**
 * Stand-in for Cloth Config's ConfigEntryBuilder: starts a toggle, a slider or a selector, each
 * knowing which texts are its values.
 */
public class ConfigEntryBuilder {
    /**
     * Each start method returns a plain FieldBuilder with a text parser, where Cloth Config
     * returns its own builder type, such as BooleanToggleBuilder.
     */
    public FieldBuilder<Boolean> startBooleanToggle(class_2561 name, boolean value) {
        return new FieldBuilder<>(name, value, "true|false",
                text -> text.equals("true") || text.equals("false") ? Boolean.valueOf(text) : null);
    }

    public FieldBuilder<Integer> startIntSlider(class_2561 name, int value, int min, int max) {
        return new FieldBuilder<>(name, value, min + "-" + max, text -> {
            try {
                int parsed = Integer.parseInt(text);
                return parsed >= min && parsed <= max ? parsed : null;
            } catch (NumberFormatException e) {
                return null;
            }
        });
    }

    public <T extends Enum<?>> FieldBuilder<T> startEnumSelector(class_2561 name, Class<T> type, T value) {
        T[] constants = type.getEnumConstants();
        return new FieldBuilder<>(name, value, Arrays.stream(constants).map(Enum::name).collect(Collectors.joining("|")),
                text -> Arrays.stream(constants).filter(c -> c.name().equals(text)).findFirst().orElse(null));
    }
}
