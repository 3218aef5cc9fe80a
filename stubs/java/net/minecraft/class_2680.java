package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Stand-in for Minecraft's BlockState (intermediary class_2680): a block with a value for each of
 * its properties.
 */
public final class class_2680 {
    private final class_2248 block;
    private final Map<class_2769<?>, Object> values;

    class_2680(class_2248 block, Map<class_2769<?>, Object> values) {
        this.block = block;
        this.values = values;
    }

    public class_2248 method_26204() {
        return block;
    }

    /** emitsRedstonePower */
    public boolean method_26219() {
        return block.emitsPower;
    }

    /** hasComparatorOutput */
    public boolean method_26221() {
        return block.comparatorOutput;
    }

    /** isAir */
    public boolean method_26215() {
        return block == class_2248.AIR;
    }

    /** contains */
    public boolean method_28498(class_2769<?> property) {
        return values.containsKey(property);
    }

    /** get */
    @SuppressWarnings("unchecked")
    public <T> T method_11654(class_2769<T> property) {
        requireProperty(property);
        return (T) values.get(property);
    }

    /** with: this state with one property changed. */
    public <T> class_2680 method_11657(class_2769<T> property, T value) {
        // Any value is accepted, even one the property does not list, where Minecraft throws; the
        // error here also says get, not set.
        requireProperty(property);
        Map<class_2769<?>, Object> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return new class_2680(block, changed);
    }

    private void requireProperty(class_2769<?> property) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot get property " + property.name + " as it does not exist in " + block);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Compares by value, where Minecraft shares one instance per state and compares by
        // identity.
        return o instanceof class_2680 other && block == other.block && values.equals(other.values);
    }

    @Override
    public int hashCode() {
        return block.hashCode() * 31 + values.hashCode();
    }

    /** As Minecraft writes it: "minecraft:repeater[facing=west,delay=2]". */
    @Override
    public String toString() {
        return values.isEmpty() ? block.toString() : values.entrySet().stream()
                .map(e -> e.getKey().name + "=" + e.getValue())
                .collect(Collectors.joining(",", block + "[", "]"));
    }
}
