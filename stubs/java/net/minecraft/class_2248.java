package net.minecraft;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Minecraft's Block (intermediary class_2248): an id, whether it emits redstone power
 * or has a comparator output, and its state properties.
 */
public class class_2248 {
    public static final class_2248 AIR = new class_2248("air", false, false);

    public final String id;
    final boolean emitsPower;
    final boolean comparatorOutput;
    public final List<class_2769<?>> properties;
    private final class_2680 defaultState;

    public class_2248(String id, boolean emitsPower, boolean comparatorOutput, class_2769<?>... properties) {
        this.id = id;
        this.emitsPower = emitsPower;
        this.comparatorOutput = comparatorOutput;
        this.properties = List.of(properties);
        Map<class_2769<?>, Object> values = new LinkedHashMap<>();
        this.properties.forEach(property -> values.put(property, property.values.get(0)));
        this.defaultState = new class_2680(this, values);
    }

    /** getDefaultState: each property at its first value. States are immutable, so it is made once. */
    public class_2680 method_9564() {
        return defaultState;
    }

    @Override
    public String toString() {
        return "minecraft:" + id;
    }
}
