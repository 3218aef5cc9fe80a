/*
 * Holds the mod's settings as public fields of one lazily created instance and keeps them in
 * velnodor.json in the Fabric config directory. get() builds the instance on first use through
 * load(). load() writes a default file when none exists and falls back to defaults when reading
 * fails. save() writes the instance back with the same Gson setup after callers have edited the
 * fields directly.
 */
package com.velnodor.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import net.fabricmc.loader.api.FabricLoader;

/**
 * 模组配置管理器，基于 JSON 文件存储和读取配置项。
 * <p>
 * 配置文件位于 Fabric config 目录下的 {@code velnodor.json}，
 * 使用 Gson 进行序列化和反序列化，通过 {@link Expose} 注解控制字段导出。
 * <p>
 * 配置项涵盖电路检测范围、编译模式、每 tick 最大处理数量以及调试选项等。
 *
 * @see com.velnodor.config.ConfigScreenFactory 游戏内配置界面
 */
public class VelnoDorConfig {

    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .excludeFieldsWithoutExposeAnnotation()
            .create();

    private static final String CONFIG_FILE_NAME = "velnodor.json";
    /**
     * The path is resolved once, at class initialization, from FabricLoader, so it stays fixed for
     * the session.
     */
    private static final File CONFIG_FILE = new File(
            FabricLoader.getInstance().getConfigDir().toFile(),
            CONFIG_FILE_NAME
    );

    private static VelnoDorConfig INSTANCE;

    // ── 配置数据 ─────────────────────────────────────────────────────────────

    /** 模组总开关 */
    @Expose public boolean enabled = true;

    /** 电路检测范围 */
    @Expose public int detectionRange = 8;

    /** 编译模式 */
    @Expose public CompilationMode compilationMode = CompilationMode.NORMAL;

    /** 每 tick 最多编译电路数量 */
    @Expose public int maxCircuitsPerTick = 5;

    /** 是否开启调试模式 */
    @Expose public boolean debugMode = false;

    /** 是否记录已编译电路的日志 */
    @Expose public boolean logCompiledCircuits = false;

    /** 是否跳过红石线 */
    @Expose public boolean skipRedstoneWire = false;

    // ── 编译模式枚举 ─────────────────────────────────────────────────────────

    /**
     * 电路编译模式。
     */
    public enum CompilationMode {
        /** 激进：编译所有符合条件的静态电路 */
        AGGRESSIVE("激进", "自动编译所有符合条件的静态电路"),
        /** 普通：编译中等规模电路 */
        NORMAL("普通", "编译中等规模电路"),
        /** 被动：仅编译小型电路 */
        PASSIVE("被动", "仅编译小于 100 个方块的小型电路");

        public final String displayName;
        public final String description;

        CompilationMode(String displayName, String description) {
            this.displayName = displayName;
            this.description = description;
        }
    }

    // ── 单例访问 ─────────────────────────────────────────────────────────────

    /**
     * 获取配置实例，首次调用时自动从文件加载。
     */
    public static VelnoDorConfig get() {
        if (INSTANCE == null) {
            INSTANCE = load();
        }
        return INSTANCE;
    }

    /**
     * 将当前配置保存到磁盘。
     */
    public static void save() {
        // Before the first get() there is nothing to write, so save() does nothing; it never
        // creates the instance itself.
        if (INSTANCE == null) return;
        try (FileWriter writer = new FileWriter(CONFIG_FILE)) {
            GSON.toJson(INSTANCE, writer);
        } catch (IOException e) {
            System.err.println("[VelnoDor] Failed to save config: " + e.getMessage());
        }
    }

    /**
     * 从 JSON 文件加载配置。如果文件不存在则创建默认配置。
     */
    private static VelnoDorConfig load() {
        // A missing file yields defaults that are also written out, so the next launch finds a
        // file. If that write fails, the defaults are still returned.
        if (!CONFIG_FILE.exists()) {
            VelnoDorConfig defaults = new VelnoDorConfig();
            try (FileWriter writer = new FileWriter(CONFIG_FILE)) {
                GSON.toJson(defaults, writer);
            } catch (IOException e) {
                System.err.println("[VelnoDor] Failed to create default config: " + e.getMessage());
            }
            return defaults;
        }
        try (FileReader reader = new FileReader(CONFIG_FILE)) {
            VelnoDorConfig config = GSON.fromJson(reader, VelnoDorConfig.class);
            // Gson gives null for an empty file. Keys absent from the JSON keep their field
            // initializers, because Gson builds the object through the no-argument constructor.
            return config != null ? config : new VelnoDorConfig();
        } catch (Exception e) {
            // Any exception, including malformed JSON, falls back to defaults without overwriting
            // the file; the file is replaced only by a later save().
            System.err.println("[VelnoDor] Failed to load config, using defaults: " + e.getMessage());
            return new VelnoDorConfig();
        }
    }
}
