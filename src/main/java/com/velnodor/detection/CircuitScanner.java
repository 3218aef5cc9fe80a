package com.velnodor.detection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2269;
import net.minecraft.class_2286;
import net.minecraft.class_2312;
import net.minecraft.class_2315;
import net.minecraft.class_2325;
import net.minecraft.class_2338;
import net.minecraft.class_2377;
import net.minecraft.class_2401;
import net.minecraft.class_2440;
import net.minecraft.class_2457;
import net.minecraft.class_2459;
import net.minecraft.class_2462;
import net.minecraft.class_2665;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * 世界级电路扫描器。
 * <p>
 * 扫描玩家视距内的区块，发现红石组件后触发
 * {@link CircuitDetector} 进行检测。
 *
 * <p>扫描策略：
 * <ul>
 *   <li>每个区块维护 "已扫描" 标记，失效前不重复扫描</li>
 *   <li>水平全覆盖扫描（x, z），垂直范围按世界高度限制</li>
 * </ul>
 */
public class CircuitScanner {

    /**
     * Per world, as another dimension has chunks at the same positions: the keys from method_8324
     * of each scanned chunk. A world's set only shrinks through invalidateChunk.
     */
    private final Map<class_1937, Set<Long>> scannedChunks = new WeakHashMap<>();

    /**
     * 扫描世界中所有已加载区块中的红石电路。
     * <p>
     * 已扫描的区块在被标记失效前不会再次扫描。
     *
     * @param world 要扫描的世界
     */
    public void scanLoadedChunks(class_1937 world) {
        // The list can repeat a chunk when players' view areas overlap. Later copies are skipped
        // because the key is recorded after the first scan.
        Iterable<class_2818> chunks = getLoadedChunks(world);
        Set<Long> scanned = scannedChunks.computeIfAbsent(world, w -> new HashSet<>());
        for (class_2818 chunk : chunks) {
            class_1923 chunkPos = chunk.method_12004();
            long key = chunkPos.method_8324();

            // 跳过已经扫描过的区块
            if (scanned.contains(key)) continue;

            // 扫描区块中的所有红石组件
            scanChunk(world, chunk);
            // The key is added only after scanChunk returns, so a chunk whose scan throws is not
            // marked.
            scanned.add(key);
        }
    }

    /**
     * 扫描单个区块中的所有红石组件。
     *
     * @param world 世界
     * @param chunk 区块
     */
    private void scanChunk(class_1937 world, class_2818 chunk) {
        class_1923 pos = chunk.method_12004();
        // The Y range includes minY and excludes maxY.
        int minY = world.method_31607();
        int maxY = world.method_31600();

        for (int x = 0; x < 16; x++) {
            for (int y = minY; y < maxY; y++) {
                for (int z = 0; z < 16; z++) {
                    // x and z run from 0 to 15 inside the chunk, and y is passed through
                    // unchanged.
                    class_2338 blockPos = pos.method_35231(x, y, z);
                    class_2680 state = chunk.method_8320(blockPos);

                    // 检测是否为红石组件
                    if (isRedstoneComponent(state)) {
                        // 触发电路检测（内部会去重）
                        CircuitDetector.detectCircuit(world, blockPos);
                    }
                }
            }
        }
    }

    /**
     * 判断方块状态是否为红石组件（需要扫描）。
     * <p>
     * 能发出红石信号或比较器信号的方块，以及红石线、中继器、比较器、
     * 红石火把、侦测器、拉杆、按钮、压力板、活塞、发射器、投掷器、漏斗。
     *
     * @param state 方块状态
     * @return true 如果是需要扫描的红石组件
     */
    public static boolean isRedstoneComponent(class_2680 state) {
        class_2248 block = state.method_26204();
        // This is broader than classifyNode. Blocks passing only the two state checks, or
        // class_2312, are classified as OTHER.
        return state.method_26219()
                || state.method_26221()
                || block instanceof class_2457
                || block instanceof class_2462
                || block instanceof class_2286
                || block instanceof class_2459
                || block instanceof class_2312
                || block instanceof class_2401
                || block instanceof class_2269
                || block instanceof class_2440
                || block instanceof class_2665
                || block instanceof class_2315
                || block instanceof class_2325
                || block instanceof class_2377;
    }

    /**
     * 判断指定方块是否为根组件（红石线、拉杆、按钮、压力板）。
     *
     * @param state 方块状态
     * @return true 如果是根组件
     */
    private static boolean isRootComponent(class_2680 state) {
        class_2248 block = state.method_26204();
        return block instanceof class_2457
                || block instanceof class_2401
                || block instanceof class_2269
                || block instanceof class_2440;
    }

    /**
     * 获取已加载的区块集合。
     * <p>
     * 遍历所有在线玩家视距内的区块；非服务端世界返回空集合。
     *
     * @param world 世界
     * @return 已加载区块迭代器
     */
    private Iterable<class_2818> getLoadedChunks(class_1937 world) {
        // Any world that is not a class_3218 yields no chunks.
        if (world instanceof class_3218 serverWorld) {
            List<class_2818> result = new ArrayList<>();
            for (class_3222 player : serverWorld.method_18456()) {
                // 获取玩家周围视距半径内的所有区块
                int viewDist = serverWorld.method_8503().method_3760().method_14568();
                int cx = player.method_31476().field_9181;
                int cz = player.method_31476().field_9180;

                // Each player covers (2·viewDist+1)² chunk positions; a viewDist of 10 gives 441.
                for (int dx = -viewDist; dx <= viewDist; dx++) {
                    for (int dz = -viewDist; dz <= viewDist; dz++) {
                        class_2818 chunk = serverWorld.method_8497(cx + dx, cz + dz);
                        // Positions that method_8497 returns as null are skipped.
                        if (chunk != null) {
                            result.add(chunk);
                        }
                    }
                }
            }
            return result;
        }
        return Collections.emptyList();
    }

    /**
     * 使指定区块的扫描标记失效，允许重新扫描。
     *
     * @param world 所在世界
     * @param pos 区块坐标
     */
    public void invalidateChunk(class_1937 world, class_1923 pos) {
        // This only allows a rescan. Blocks already in CircuitDetector's visited set start no new
        // detection until CircuitDetector.clear runs for the world, as CircuitManager.onBlockChanged
        // does.
        scannedChunks.getOrDefault(world, new HashSet<>()).remove(pos.method_8324());
    }
}
