package net.minecraft;

import java.util.List;
import java.util.Optional;
import java.util.stream.IntStream;

/**
 * Stand-in for Minecraft's block-state Property (intermediary class_2769): a name and its values,
 * the first being the default.
 */
public class class_2769<T> {
    public final String name;
    public final List<T> values;

    public class_2769(String name, List<T> values) {
        this.name = name;
        this.values = values;
    }

    public static class_2769<Integer> ofRange(String name, int min, int max) {
        return new class_2769<>(name, IntStream.rangeClosed(min, max).boxed().toList());
    }

    /** The value written as this text, as in "power=15" or "facing=west". */
    public Optional<T> parse(String text) {
        return values.stream().filter(value -> value.toString().equals(text)).findFirst();
    }
}
