/*
 * Models redstone logic as a tree of expressions, each computing a signal level from a map of
 * input positions to levels. Leaves read an input or yield a constant, and inner nodes combine
 * child results with NOT, maximum, decay, subtraction or comparison. getChildren and withChildren
 * let code walk the tree and rebuild a node with new children while keeping its own parameters,
 * such as a decay amount. BytecodeGenerator compiles these same kinds into JVM instructions.
 */
package com.velnodor.compiler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2338;

/**
 * Boolean expression tree used to represent redstone logic.
 * Each node can be evaluated with a map of input redstone levels.
 */
public abstract class BooleanExpression {

    /**
     * Results are not clamped to 0..15 here, so a variable whose map entry is 20 returns 20.
     */
    public abstract int evaluate(Map<class_2338, Integer> inputs);
    public abstract List<BooleanExpression> getChildren();
    /**
     * Builds a node of the same kind from children in the order getChildren returns them; leaves
     * ignore the list and return themselves.
     */
    public abstract BooleanExpression withChildren(List<BooleanExpression> children);

    /**
     * Reference to an input component position.
     */
    public static class VariableExpression extends BooleanExpression {
        public final class_2338 pos;

        public VariableExpression(class_2338 pos) {
            this.pos = pos;
        }

        @Override
        public int evaluate(Map<class_2338, Integer> inputs) {
            // An input absent from the map reads as level 0.
            return inputs.getOrDefault(pos, 0);
        }

        @Override
        public List<BooleanExpression> getChildren() {
            return Collections.emptyList();
        }

        @Override
        public BooleanExpression withChildren(List<BooleanExpression> children) {
            return this;
        }

        @Override
        public String toString() {
            return "var(" + pos.method_23854() + ")";
        }
    }

    /**
     * A constant redstone signal level (0-15).
     */
    public static class ConstantExpression extends BooleanExpression {
        public final int value;

        public ConstantExpression(int value) {
            // Clamps into 0..15, so new ConstantExpression(20) holds 15 and new
            // ConstantExpression(-3) holds 0.
            this.value = Math.max(0, Math.min(15, value));
        }

        @Override
        public int evaluate(Map<class_2338, Integer> inputs) {
            return value;
        }

        @Override
        public List<BooleanExpression> getChildren() {
            return Collections.emptyList();
        }

        @Override
        public BooleanExpression withChildren(List<BooleanExpression> children) {
            return this;
        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }

    /**
     * NOT (inverter) - output is 15 if input is 0, else 0.
     */
    public static class NotExpression extends BooleanExpression {
        public final BooleanExpression operand;

        public NotExpression(BooleanExpression operand) {
            this.operand = operand;
        }

        @Override
        public int evaluate(Map<class_2338, Integer> inputs) {
            int val = operand.evaluate(inputs);
            // Any positive level counts as on: an operand of 7 gives 0, and 0 or a negative value
            // gives 15.
            return val > 0 ? 0 : 15;
        }

        @Override
        public List<BooleanExpression> getChildren() {
            return Collections.singletonList(operand);
        }

        @Override
        public BooleanExpression withChildren(List<BooleanExpression> children) {
            // Only the first child is used; an empty list throws IndexOutOfBoundsException.
            return new NotExpression(children.get(0));
        }

        @Override
        public String toString() {
            return "NOT(" + operand + ")";
        }
    }

    /**
     * N-input OR - output is the maximum of all inputs.
     */
    public static class OrExpression extends BooleanExpression {
        public final List<BooleanExpression> operands;

        public OrExpression(List<BooleanExpression> operands) {
            // Copies the list so later changes to the caller's list do not reach this expression;
            // getChildren hands out this read-only copy.
            this.operands = Collections.unmodifiableList(new ArrayList<>(operands));
        }

        @Override
        public int evaluate(Map<class_2338, Integer> inputs) {
            // Starts at 0, so an OR with no operands evaluates to 0 and negative operand values
            // never win.
            int max = 0;
            for (BooleanExpression op : operands) {
                int val = op.evaluate(inputs);
                if (val > max) max = val;
            }
            return max;
        }

        @Override
        public List<BooleanExpression> getChildren() {
            return operands;
        }

        @Override
        public BooleanExpression withChildren(List<BooleanExpression> children) {
            return new OrExpression(children);
        }

        @Override
        public String toString() {
            return "OR" + operands;
        }
    }

    /**
     * Signal strength decay.
     * Reduces the signal strength by the given decay, not below 0.
     */
    public static class StrengthExpression extends BooleanExpression {
        public final BooleanExpression operand;
        public final int decay;

        public StrengthExpression(BooleanExpression operand, int decay) {
            this.operand = operand;
            this.decay = decay;
        }

        @Override
        public int evaluate(Map<class_2338, Integer> inputs) {
            // Floors at 0: operand 15 with decay 2 gives 13, and operand 1 with decay 2 gives 0.
            return Math.max(0, operand.evaluate(inputs) - decay);
        }

        @Override
        public List<BooleanExpression> getChildren() {
            return Collections.singletonList(operand);
        }

        @Override
        public BooleanExpression withChildren(List<BooleanExpression> children) {
            return new StrengthExpression(children.get(0), decay);
        }

        @Override
        public String toString() {
            return "strength(" + operand + ", -" + decay + ")";
        }
    }

    /**
     * Main signal minus side signal, not below 0.
     */
    public static class SubtractExpression extends BooleanExpression {
        public final BooleanExpression main;
        public final BooleanExpression side;

        public SubtractExpression(BooleanExpression main, BooleanExpression side) {
            this.main = main;
            this.side = side;
        }

        @Override
        public int evaluate(Map<class_2338, Integer> inputs) {
            // Both sides are evaluated each time; main 10 with side 4 gives 6, and main 3 with
            // side 8 gives 0.
            return Math.max(0, main.evaluate(inputs) - side.evaluate(inputs));
        }

        @Override
        public List<BooleanExpression> getChildren() {
            // Order is main then side, which withChildren relies on when it reads index 0 and
            // index 1.
            return Arrays.asList(main, side);
        }

        @Override
        public BooleanExpression withChildren(List<BooleanExpression> children) {
            return new SubtractExpression(children.get(0), children.get(1));
        }
    }

    /**
     * Main signal if it exceeds the side signal, else 0.
     */
    public static class GreaterThanExpression extends BooleanExpression {
        public final BooleanExpression main;
        public final BooleanExpression side;

        public GreaterThanExpression(BooleanExpression main, BooleanExpression side) {
            this.main = main;
            this.side = side;
        }

        @Override
        public int evaluate(Map<class_2338, Integer> inputs) {
            int m = main.evaluate(inputs);
            int s = side.evaluate(inputs);
            // Strictly greater: main 9 with side 5 gives 9, while main 5 with side 5 gives 0.
            return m > s ? m : 0;
        }

        @Override
        public List<BooleanExpression> getChildren() {
            return Arrays.asList(main, side);
        }

        @Override
        public BooleanExpression withChildren(List<BooleanExpression> children) {
            return new GreaterThanExpression(children.get(0), children.get(1));
        }
    }
}
