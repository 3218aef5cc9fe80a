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

    public class_2248(String id, boolean emitsPower, boolean comparatorOutput, class_2769<?>... properties) {
        this.id = id;
        this.emitsPower = emitsPower;
        this.comparatorOutput = comparatorOutput;
        this.properties = List.of(properties);
    }

    /** getDefaultState: each property at its first value. */
    public class_2680 method_9564() {
        Map<class_2769<?>, Object> values = new LinkedHashMap<>();
        properties.forEach(property -> values.put(property, property.values.get(0)));
        return new class_2680(this, values);
    }

    @Override
    public String toString() {
        return "minecraft:" + id;
    }
}
