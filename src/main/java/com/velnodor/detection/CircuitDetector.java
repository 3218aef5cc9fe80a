package com.velnodor.detection;

import com.velnodor.VelnoDor;
import com.velnodor.analysis.CircuitGraph;
import com.velnodor.analysis.Node;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2269;
import net.minecraft.class_2281;
import net.minecraft.class_2286;
import net.minecraft.class_2315;
import net.minecraft.class_2325;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2377;
import net.minecraft.class_2401;
import net.minecraft.class_2440;
import net.minecraft.class_2457;
import net.minecraft.class_2459;
import net.minecraft.class_2462;
import net.minecraft.class_2531;
import net.minecraft.class_2665;
import net.minecraft.class_2680;
import net.minecraft.class_2741;

/**
 * 红石电路检测器。
 * <p>
 * 负责在世界中扫描红石元件，将连通的红石电路聚类并构建出连接图。
 * 检测算法基于 BFS（广度优先搜索），从一个起始位置开始向外扩展。
 *
 * <h3>支持的方块</h3>
 * 红石线、中继器、比较器、红石火把、拉杆、按钮、压力板、
 * 活塞、投掷器、发射器、漏斗、箱子。
 *
 * <h3>缓存机制</h3>
 * 使用 {@link WeakHashMap} 按世界缓存已访问的位置，
 * 避免在世界被卸载时持有强引用。
 *
 * <h3>使用方式</h3>
 * <pre>
 *   CircuitDetector.detectCircuit(world, redstoneBlockPos);
 * </pre>
 *
 * @see com.velnodor.analysis.CircuitGraph 生成的电路图
 */
public class CircuitDetector {

    /** 世界级别的已访问位置缓存（WeakHashMap，随世界回收） */
    private static final Map<class_1937, Set<class_2338>> VISITED = new WeakHashMap<>();

    /** 缓存世界数量上限，超过时清理空条目 */
    private static final int MAX_WORLD_ENTRIES = 100;

    /**
     * 从指定位置开始检测红石电路。
     * <p>
     * 沿红石连接图进行 BFS 遍历，收集所有联通的红石元件，
     * 构建 {@link CircuitGraph} 后提交给电路管理器处理。
     * 如果该位置在当前世界中已被检测过，则直接返回。
     *
     * @param world 所在世界
     * @param startPos 起始方块位置
     */
    public static void detectCircuit(class_1937 world, class_2338 startPos) {
        // 定期清理（防止长期运行内存泄漏）
        if (VISITED.size() > MAX_WORLD_ENTRIES) {
            // Cleanup only runs once more than 100 worlds are held, and it drops worlds whose
            // visited set is empty.
            VISITED.entrySet().removeIf(e -> e.getKey() == null || e.getValue().isEmpty());
        }

        // 获取或创建该世界的已访问集合
        Set<class_2338> visited = VISITED.computeIfAbsent(world, w -> new HashSet<>());
        // The visited set outlives this call. A position reached by any earlier search never
        // starts a new one until clear(world), so scanning every block of a circuit triggers only
        // one BFS.
        if (visited.contains(startPos)) return;

        // BFS 遍历连通红石电路
        CircuitGraph graph = new CircuitGraph();
        // Positions are marked visited when queued, not when polled, so each one is enqueued at
        // most once.
        Queue<class_2338> queue = new LinkedList<>();
        queue.add(startPos);
        // The start is marked even when it is not a component. It is skipped in the loop but stays
        // visited.
        visited.add(startPos);

        while (!queue.isEmpty()) {
            class_2338 pos = queue.poll();
            class_2680 state = world.method_8320(pos);

            // 跳过非红石组件
            if (!CircuitScanner.isRedstoneComponent(state)) continue;

            // 确定节点类型
            Node.NodeType type = classifyNode(state);
            // The node may already exist, because it was created earlier as a neighbour.
            Node node = graph.getOrCreate(pos, state, type);

            // 沿 6 个方向检查邻居
            for (class_2350 dir : class_2350.values()) {
                // All six directions are checked, including up and down.
                class_2338 neighborPos = pos.method_10093(dir);
                class_2680 neighborState = world.method_8320(neighborPos);

                if (!CircuitScanner.isRedstoneComponent(neighborState)) continue;

                // 判断两个组件之间是否存在实际的红石连接
                if (hasConnection(world, pos, neighborPos, dir, state, neighborState)) {
                    // 未访问的邻居加入 BFS 队列
                    if (!visited.contains(neighborPos)) {
                        visited.add(neighborPos);
                        queue.add(neighborPos);
                    }

                    // 在图中建立连接
                    Node.NodeType neighborType = classifyNode(neighborState);
                    // Edges are added even to neighbours that were already visited. Each pair is
                    // therefore examined from both ends and can get an edge in each direction.
                    Node neighborNode = graph.getOrCreate(neighborPos, neighborState, neighborType);

                    // Delay and decay depend only on the source block.
                    int delay = getDelay(state, neighborState);
                    int strength = getStrength(state, neighborState);
                    graph.addEdge(node, neighborNode, delay, strength);
                }
            }
        }

        // 如果没有检测到有效电路，不提交给管理器
        if (graph.nodeCount() == 0) return;

        // Only non-empty graphs are logged and submitted. A start position that is not a component
        // yields an empty graph.
        VelnoDor.LOGGER.debug(
                "Detected circuit: {} nodes, {} edges",
                graph.nodeCount(), graph.edgeCount());

        // 提交给电路管理器
        VelnoDor.CIRCUIT_MANAGER.onCircuitDetected(world, graph);
    }

    // ── 节点分类 ────────────────────────────────────────────────────────────

    /**
     * 根据方块状态确定红石节点类型。
     *
     * @param state 方块状态
     * @return 节点类型枚举值
     */
    public static Node.NodeType classifyNode(class_2680 state) {
        // The first matching check wins. Anything unlisted becomes OTHER, even when
        // isRedstoneComponent accepted it.
        class_2248 block = state.method_26204();
        if (block instanceof class_2457) return Node.NodeType.WIRE;
        if (block instanceof class_2462) return Node.NodeType.REPEATER;
        if (block instanceof class_2286) return Node.NodeType.COMPARATOR;
        if (block instanceof class_2459) return Node.NodeType.TORCH;
        if (block instanceof class_2401) return Node.NodeType.LEVER;
        if (block instanceof class_2269) return Node.NodeType.BUTTON;
        if (block instanceof class_2440) return Node.NodeType.PRESSURE_PLATE;
        if (block instanceof class_2665) return Node.NodeType.PISTON;
        if (block instanceof class_2315) return Node.NodeType.DISPENSER;
        if (block instanceof class_2325) return Node.NodeType.DROPPER;
        if (block instanceof class_2377) return Node.NodeType.HOPPER;
        if (block instanceof class_2281 || block instanceof class_2531) {
            return Node.NodeType.CHEST;
        }
        return Node.NodeType.OTHER;
    }

    // ── 连接判定 ────────────────────────────────────────────────────────────

    /**
     * 判断两个相邻组件之间是否存在实际的红石连接。
     * <ul>
     *   <li>任一端为红石线时始终连接</li>
     *   <li>源为中继器/比较器时，仅向其朝向的反方向输出</li>
     *   <li>目标为中继器/比较器时，仅接受来自其背后的输入</li>
     *   <li>任一端为红石火把时连接</li>
     *   <li>任一端能发出红石信号时连接</li>
     * </ul>
     *
     * @param world    世界
     * @param from     源位置
     * @param to       目标位置
     * @param dir      从 from 到 to 的方向
     * @param fromState 源方块状态
     * @param toState   目标方块状态
     * @return true 如果两个位置之间有红石连接
     */
    private static boolean hasConnection(class_1937 world, class_2338 from, class_2338 to,
                                          class_2350 dir, class_2680 fromState, class_2680 toState) {
        // The checks run in order and the first one that applies decides. A wire at either end
        // connects before any facing is looked at.
        class_2248 fromBlock = fromState.method_26204();
        class_2248 toBlock = toState.method_26204();

        // 红石线 ↔ 任何红石元件始终连接
        if (fromBlock instanceof class_2457) return true;
        if (toBlock instanceof class_2457)   return true;

        // 中继器/比较器只向朝向的反方向输出（朝向为输入侧）
        if (fromBlock instanceof class_2462 || fromBlock instanceof class_2286) {
            // When the source is a repeater or comparator, its facing alone decides. The facing
            // names the input side, so the output leaves on the opposite side. The target's
            // direction rule below is never reached.
            class_2350 facing = fromState.method_11654(class_2741.field_12481);
            return dir == facing.method_10153();
        }

        // 中继器/比较器只接受背后输入
        if (toBlock instanceof class_2462 || toBlock instanceof class_2286) {
            class_2350 facing = toState.method_11654(class_2741.field_12481);
            return dir.method_10153() == facing;
        }

        // 红石火把：接受各方向连接
        if (fromBlock instanceof class_2459 || toBlock instanceof class_2459) {
            // A torch at either end connects in every direction.
            return true;
        }

        // 任一端能发出红石信号时连接
        if (fromState.method_26219() || toState.method_26219()) return true;

        // 其余情况：两端均为红石组件时连接
        return CircuitScanner.isRedstoneComponent(fromState) && CircuitScanner.isRedstoneComponent(toState);
    }

    // ── 延迟计算 ────────────────────────────────────────────────────────────

    /**
     * 获取从一个组件传播到另一个组件需要的延迟（tick）。
     *
     * @param from 源状态
     * @param to   目标状态
     * @return 延迟 tick 数
     */
    private static int getDelay(class_2680 from, class_2680 to) {
        class_2248 fromBlock = from.method_26204();
        // 中继器：设定的延迟档位乘以 2
        if (fromBlock instanceof class_2462) {
            // The repeater's delay property is doubled: a value of 3 gives 6.
            return from.method_11654(class_2462.field_11451) * 2;
        }
        // 比较器固定 2 tick
        if (fromBlock instanceof class_2286) {
            return 2;
        }
        // 红石火把 2 tick
        if (fromBlock instanceof class_2459) {
            return 2;
        }
        // 其他情况 1 tick
        return 1;
    }

    // ── 强度计算 ────────────────────────────────────────────────────────────

    /**
     * 获取从一个组件传播到另一个组件的信号强度衰减量。
     * <p>
     * 红石线衰减 1，其他组件不衰减。
     *
     * @param from 源状态
     * @param to   目标状态
     * @return 强度衰减量
     */
    private static int getStrength(class_2680 from, class_2680 to) {
        class_2248 fromBlock = from.method_26204();
        // Only the source decides. Three wire edges from strength 15 leave 12.
        if (fromBlock instanceof class_2457) {
            return 1; // 红石线每格衰减 1
        }
        return 0; // 其他情况不衰减
    }

    // ── 缓存管理 ────────────────────────────────────────────────────────────

    /**
     * 清除指定世界的已访问缓存。
     *
     * @param world 目标世界
     */
    public static void clear(class_1937 world) {
        // The next detectCircuit call for this world starts a fresh set, so every circuit in it
        // can be detected again.
        VISITED.remove(world);
    }
}
