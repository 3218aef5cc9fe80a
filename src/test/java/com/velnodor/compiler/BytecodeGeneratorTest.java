/*
 * Checks that the class generated for an expression returns, at the graph's piston, the same level
 * that the expression's own evaluate gives, for five kinds of expression over a grid of input
 * levels.
 */
package com.velnodor.compiler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.velnodor.analysis.CircuitGraph;
import com.velnodor.analysis.Node;
import com.velnodor.compiler.BooleanExpression.GreaterThanExpression;
import com.velnodor.compiler.BooleanExpression.NotExpression;
import com.velnodor.compiler.BooleanExpression.OrExpression;
import com.velnodor.compiler.BooleanExpression.StrengthExpression;
import com.velnodor.compiler.BooleanExpression.SubtractExpression;
import com.velnodor.compiler.BooleanExpression.VariableExpression;
import com.velnodor.execution.CompiledCircuit;

import java.util.List;
import java.util.Map;

import net.minecraft.class_2338;

import org.junit.jupiter.api.Test;

class BytecodeGeneratorTest {
    private static final class_2338 A = new class_2338(0, 1, 0);
    private static final class_2338 B = new class_2338(0, 1, 1);
    private static final class_2338 OUT = new class_2338(5, 1, 0);

    @Test
    void theGeneratedClassReturnsWhatTheExpressionEvaluates() {
        // The two levers are the inputs, and the piston's position is the key of each result.
        CircuitGraph graph = new CircuitGraph();
        graph.addNode(new Node(A, null, Node.NodeType.LEVER));
        graph.addNode(new Node(B, null, Node.NodeType.LEVER));
        graph.addNode(new Node(OUT, null, Node.NodeType.PISTON));
        VariableExpression a = new VariableExpression(A);
        VariableExpression b = new VariableExpression(B);

        for (BooleanExpression expression : List.of(new NotExpression(a), new OrExpression(List.of(a, b)),
                new StrengthExpression(a, 3), new SubtractExpression(a, b), new GreaterThanExpression(a, b))) {
            CompiledCircuit circuit = BytecodeGenerator.generateCompiledCircuit(graph, expression);
            // Levels 0, 2 and 15 for each lever give nine input pairs per expression, 45
            // comparisons in all, covering an off, a weak and a full signal.
            for (int levelA : new int[] {0, 2, 15}) {
                for (int levelB : new int[] {0, 2, 15}) {
                    Map<class_2338, Integer> inputs = Map.of(A, levelA, B, levelB);
                    // evaluate is the reference, and the message names the expression and the
                    // inputs, so a failure shows which case broke.
                    assertEquals(Map.of(OUT, expression.evaluate(inputs)), circuit.execute(inputs),
                            expression + " with " + inputs);
                }
            }
        }
    }
}
