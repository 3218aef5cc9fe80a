/*
 * Checks the expression optimizer: constant subtrees fold to one constant, a NOT under a double
 * NOT is simplified, zero operands of an OR drop out, and equal subtrees become one shared object.
 */
package com.velnodor.compiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.velnodor.compiler.BooleanExpression.ConstantExpression;
import com.velnodor.compiler.BooleanExpression.NotExpression;
import com.velnodor.compiler.BooleanExpression.OrExpression;
import com.velnodor.compiler.BooleanExpression.StrengthExpression;
import com.velnodor.compiler.BooleanExpression.SubtractExpression;
import com.velnodor.compiler.BooleanExpression.VariableExpression;

import java.util.List;
import java.util.Map;

import net.minecraft.class_2338;

import org.junit.jupiter.api.Test;

class ExpressionOptimizerTest {
    private static final VariableExpression X = new VariableExpression(new class_2338(0, 1, 0));
    private static final VariableExpression Y = new VariableExpression(new class_2338(1, 1, 0));

    @Test
    void constantSubtreesFoldToTheirValue() {
        BooleanExpression folded = ExpressionOptimizer.optimize(new OrExpression(List.of(
                new SubtractExpression(new ConstantExpression(9), new ConstantExpression(4)),
                new StrengthExpression(X, 1))));

        // The OR keeps both operands in order: 9 - 4 folds to 5, while Strength(X, 1) stays
        // because X is not constant.
        OrExpression or = (OrExpression) folded;
        assertEquals(5, ((ConstantExpression) or.operands.get(0)).value);
        assertEquals(X, ((StrengthExpression) or.operands.get(1)).operand);
    }

    @Test
    void simplificationDropsDoubleNotsOfANotAndZeroOperands() {
        // Three NOTs reduce to one NOT of the same X object.
        NotExpression notX = (NotExpression) ExpressionOptimizer.optimize(
                new NotExpression(new NotExpression(new NotExpression(X))));
        assertSame(X, notX.operand);
        // Two NOTs on their own are kept: with X at 5 the result is 15, not the 5 that dropping
        // them would give.
        assertEquals(15, ExpressionOptimizer.optimize(new NotExpression(new NotExpression(X)))
                .evaluate(Map.of(X.pos, 5)));
        // Once the zero is gone only X is left, and X itself is returned rather than an OR of one
        // operand.
        assertSame(X, ExpressionOptimizer.optimize(new OrExpression(List.of(X, new ConstantExpression(0)))));
        OrExpression or = (OrExpression) ExpressionOptimizer.optimize(
                new OrExpression(List.of(X, new ConstantExpression(0), Y)));
        // The remaining operands keep their order.
        assertEquals(List.of(X, Y), or.operands);
    }

    @Test
    void equalSubtreesAreSharedAndOthersAreNot() {
        OrExpression or = (OrExpression) ExpressionOptimizer.optimize(new OrExpression(List.of(
                new NotExpression(X), new NotExpression(X), new NotExpression(Y))));

        // The two NOT(X) become one object, while NOT(Y) differs and stays its own.
        assertSame(or.operands.get(0), or.operands.get(1));
        assertNotSame(or.operands.get(0), or.operands.get(2));
    }
}
