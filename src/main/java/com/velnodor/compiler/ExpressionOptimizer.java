/*
 * Rewrites a BooleanExpression tree in three passes run by optimize: constant folding, algebraic
 * rewrites and sharing of repeated subtrees. Each pass handles a node's children before the node
 * itself, so a parent always sees its children in their rewritten form. The sharing pass keeps a
 * map from a string key to the first node built with that key, and that map lives only for one
 * optimize call.
 */
package com.velnodor.compiler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表达式优化器。
 * <p>
 * 在生成布尔表达式后对其进行优化，减少门电路数量：
 * <ol>
 *   <li><b>常量折叠</b> — 所有子表达式均为常量时，直接求值为常量。</li>
 *   <li><b>代数化简</b> — 消除冗余操作，例如取反值的双重取反 {@code NOT(NOT(NOT(x))) → NOT(x)}、
 *       OR 中的常量 0 操作数 {@code OR(x, 0) → x}、零输入 OR {@code OR(0) → 0}、
 *       常量强度衰减 {@code STRENGTH(5, 3) → 5 - 3 = 2}。</li>
 *   <li><b>公共子表达式消除 (CSE)</b> — 识别树中重复出现的子表达式，
 *       用同一个实例替代重复的子树。</li>
 * </ol>
 */
public class ExpressionOptimizer {

    /**
     * 对给定的布尔表达式执行完整优化流水线。
     *
     * @param expression 原始表达式
     * @return 优化后的表达式（可能与输入相同，如果无需优化）
     */
    public static BooleanExpression optimize(BooleanExpression expression) {
        // The order matters. Phase 2 can turn NOT(15) into 0, which lets OR(x, NOT(15)) collapse
        // to x. Running CSE last means subtrees that only became equal after those rewrites, such
        // as NOT(OR(a, 0)) and NOT(a), end up sharing one instance.
        BooleanExpression result = expression;

        // Phase 1: 常量折叠
        result = constantFold(result);

        // Phase 2: 代数化简
        result = algebraicSimplify(result);

        // Phase 3: 公共子表达式消除
        result = commonSubexpressionElimination(result);

        return result;
    }

    // ════════════════════════════════════════════════════════════════════════
    // Phase 1: 常量折叠
    // ════════════════════════════════════════════════════════════════════════

    private static BooleanExpression constantFold(BooleanExpression expr) {
        // Leaves come back as they are. A variable stops every ancestor from folding, because
        // folding evaluates with an empty variable map.
        if (expr instanceof BooleanExpression.ConstantExpression) {
            return expr;
        }
        if (expr instanceof BooleanExpression.VariableExpression) {
            return expr;
        }

        // 递归折叠子表达式
        List<BooleanExpression> foldedChildren = new ArrayList<>();
        // This stays true when a node has no children, so a childless non-leaf node such as an OR
        // with no operands is also evaluated and replaced by a constant.
        boolean allConstant = true;
        for (BooleanExpression child : expr.getChildren()) {
            BooleanExpression folded = constantFold(child);
            foldedChildren.add(folded);
            if (!(folded instanceof BooleanExpression.ConstantExpression)) {
                allConstant = false;
            }
        }

        BooleanExpression withFolded = expr.withChildren(foldedChildren);

        // 如果所有子表达式都是常量，直接求值
        if (allConstant) {
            // This point is reached only when every child is a constant, so evaluating with an
            // empty map never needs a variable lookup.
            int value = withFolded.evaluate(Collections.emptyMap());
            return new BooleanExpression.ConstantExpression(value);
        }

        return withFolded;
    }

    // ════════════════════════════════════════════════════════════════════════
    // Phase 2: 代数化简
    // ════════════════════════════════════════════════════════════════════════

    private static BooleanExpression algebraicSimplify(BooleanExpression expr) {
        // 先递归简化子表达式
        List<BooleanExpression> simplifiedChildren = new ArrayList<>();
        // Tracks whether any child came back as a different instance. The node is rebuilt only
        // then, so an unchanged subtree keeps its identity.
        boolean changed = false;
        for (BooleanExpression child : expr.getChildren()) {
            BooleanExpression simplified = algebraicSimplify(child);
            simplifiedChildren.add(simplified);
            if (simplified != child) {
                changed = true;
            }
        }

        if (changed) {
            expr = expr.withChildren(simplifiedChildren);
        }

        // OR 中移除常量 0 操作数
        if (expr instanceof BooleanExpression.OrExpression orExpr) {
            List<BooleanExpression> filtered = new ArrayList<>();
            for (BooleanExpression op : orExpr.operands) {
                if (op instanceof BooleanExpression.ConstantExpression c && c.value == 0) {
                    continue;
                }
                filtered.add(op);
            }
            // There are three outcomes: all operands 0 gives constant 0, a single survivor
            // replaces the OR itself, and a shorter list builds a new OR. When nothing was
            // removed, control falls through and the original node is returned at the end.
            if (filtered.isEmpty()) {
                return new BooleanExpression.ConstantExpression(0);
            } else if (filtered.size() == 1) {
                return filtered.get(0);
            } else if (filtered.size() != orExpr.operands.size()) {
                return new BooleanExpression.OrExpression(filtered);
            }
        }

        // 常量取反: NOT(c) → 0 或 15；双重取反消除: NOT(NOT(x)) → x
        if (expr instanceof BooleanExpression.NotExpression notExpr) {
            if (notExpr.operand instanceof BooleanExpression.ConstantExpression c) {
                // Any positive constant maps to 0, and 0 or a negative value maps to 15, e.g.
                // NOT(3) gives 0 and NOT(0) gives 15.
                return new BooleanExpression.ConstantExpression(c.value > 0 ? 0 : 15);
            }
            // Children are simplified first. For NOT(NOT(5)), the inner NOT has already become 0,
            // so the result is 15, not 5. The pair is only dropped around a NOT, whose 0 or 15 it
            // keeps: NOT(NOT(x)) turns an x of 1 to 14 into 15.
            if (notExpr.operand instanceof BooleanExpression.NotExpression inner
                    && inner.operand instanceof BooleanExpression.NotExpression) {
                return inner.operand;
            }
        }

        // STRENGTH(c, decay) → max(0, c - decay)
        if (expr instanceof BooleanExpression.StrengthExpression strength) {
            // Only a constant operand is reduced, and the result is clamped at 0, so STRENGTH(2,
            // 3) gives 0 rather than -1.
            if (strength.operand instanceof BooleanExpression.ConstantExpression c) {
                return new BooleanExpression.ConstantExpression(
                        Math.max(0, c.value - strength.decay));
            }
        }

        return expr;
    }

    // ════════════════════════════════════════════════════════════════════════
    // Phase 3: 公共子表达式消除
    // ════════════════════════════════════════════════════════════════════════

    private static BooleanExpression commonSubexpressionElimination(BooleanExpression expr) {
        // 以结构键记录已出现的子表达式
        Map<String, BooleanExpression> seen = new HashMap<>();
        return cseInternal(expr, seen);
    }

    private static BooleanExpression cseInternal(
            BooleanExpression expr, Map<String, BooleanExpression> seen) {

        // Constants and variables return without entering the map, so equal leaves are not merged
        // into one instance.
        if (expr instanceof BooleanExpression.ConstantExpression) {
            return expr;
        }
        if (expr instanceof BooleanExpression.VariableExpression) {
            return expr;
        }

        // 递归处理子表达式
        List<BooleanExpression> dedupedChildren = new ArrayList<>();
        for (BooleanExpression child : expr.getChildren()) {
            dedupedChildren.add(cseInternal(child, seen));
        }

        BooleanExpression withDeduped = expr.withChildren(dedupedChildren);

        // 用字符串化结构作为去重键
        String key = expressionKey(withDeduped);
        // Children are deduplicated before the key is built. In a parent holding two OR(a, b)
        // subtrees, the second lookup finds the first one's key and returns that instance, so the
        // first node seen with a key is the one kept.
        BooleanExpression existing = seen.get(key);
        if (existing != null) {
            return existing;
        }

        seen.put(key, withDeduped);
        return withDeduped;
    }

    /**
     * 为表达式生成唯一的字符串键，用于子表达式去重。
     */
    private static String expressionKey(BooleanExpression expr) {
        if (expr instanceof BooleanExpression.VariableExpression v) {
            return "V:" + v.pos.method_10063();
        }
        if (expr instanceof BooleanExpression.ConstantExpression c) {
            return "C:" + c.value;
        }
        // A non-leaf key is the class simple name followed by each child's key in parentheses,
        // e.g. an OR over constants 1 and 0 gives OrExpression(C:1)(C:0).
        StringBuilder sb = new StringBuilder(expr.getClass().getSimpleName());
        for (BooleanExpression child : expr.getChildren()) {
            sb.append('(').append(expressionKey(child)).append(')');
        }
        return sb.toString();
    }
}
