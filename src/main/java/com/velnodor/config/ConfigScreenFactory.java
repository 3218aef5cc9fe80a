/*
 * Builds the Cloth Config screen for the shared VelnoDorConfig instance, with a general category
 * of four entries and a debug category of three toggles. Each entry starts from the field's
 * current value and carries a save consumer that writes the edited value back into that instance.
 * The saving runnable set at the end then persists the instance to JSON. The caller's screen
 * becomes the parent to return to.
 */
package com.velnodor.config;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;

import net.minecraft.class_2561;
import net.minecraft.class_437;

/**
 * Cloth Config 配置界面工厂。
 * <p>
 * 提供模组配置界面的构建，包含基本设置（开关、范围、模式、每 tick 编译数）和
 * 调试选项（调试模式、日志、跳过红石线），支持从游戏内修改并保存配置。
 *
 * @see VelnoDorConfig 配置数据模型
 */
public class ConfigScreenFactory {

    /**
     * 创建配置界面。
     *
     * @param parent 父界面（用于返回导航）
     * @return Cloth Config 构建的配置界面
     */
    public static class_437 create(class_437 parent) {
        // get() loads the file on its first call and afterwards returns the same instance. All the
        // lambdas below therefore write into the object that VelnoDorConfig.save serializes and
        // that every other caller of get() reads.
        VelnoDorConfig config = VelnoDorConfig.get();

        // Slider bounds are 1–32 for detection range and 1–50 for circuits per tick. Every
        // setDefaultValue repeats a field initializer in VelnoDorConfig, so change both
        // together or "reset" and a freshly created file will disagree.
        ConfigBuilder builder = ConfigBuilder.create()
                .setParentScreen(parent)
                .setTitle(class_2561.method_43471("velnodor.config.title"));

        // ── 通用设置 ───────────────────────────────────────────────────────────
        ConfigCategory general = builder.getOrCreateCategory(
                class_2561.method_43471("velnodor.config.category.general"));

        // 启用开关
        general.addEntry(builder.entryBuilder()
                .startBooleanToggle(class_2561.method_43471("velnodor.config.enabled"),
                        config.enabled)
                .setDefaultValue(true)
                .setTooltip(class_2561.method_43471("velnodor.config.enabled.tooltip"))
                .setSaveConsumer(newVal -> config.enabled = newVal)
                .build());

        // 检测范围滑条
        general.addEntry(builder.entryBuilder()
                .startIntSlider(class_2561.method_43471("velnodor.config.detectionRange"),
                        config.detectionRange, 1, 32)
                .setDefaultValue(8)
                .setTooltip(class_2561.method_43471("velnodor.config.detectionRange.tooltip"))
                .setSaveConsumer(newVal -> config.detectionRange = newVal)
                .build());

        // 编译模式选择
        general.addEntry(builder.entryBuilder()
                .startEnumSelector(class_2561.method_43471("velnodor.config.compilationMode"),
                        VelnoDorConfig.CompilationMode.class,
                        config.compilationMode)
                .setDefaultValue(VelnoDorConfig.CompilationMode.NORMAL)
                .setTooltip(class_2561.method_43471("velnodor.config.compilationMode.tooltip"))
                .setSaveConsumer(newVal -> config.compilationMode = newVal)
                .build());

        // 每 tick 最大编译数
        general.addEntry(builder.entryBuilder()
                .startIntSlider(class_2561.method_43471("velnodor.config.maxCircuitsPerTick"),
                        config.maxCircuitsPerTick, 1, 50)
                .setDefaultValue(5)
                .setTooltip(class_2561.method_43471("velnodor.config.maxCircuitsPerTick.tooltip"))
                .setSaveConsumer(newVal -> config.maxCircuitsPerTick = newVal)
                .build());

        // ── 调试设置 ───────────────────────────────────────────────────────────
        ConfigCategory debug = builder.getOrCreateCategory(
                class_2561.method_43471("velnodor.config.category.debug"));

        // A second category key gives the debug toggles their own tab, separate from the general
        // entries above. Unlike the sliders, these entries take no range.
        debug.addEntry(builder.entryBuilder()
                .startBooleanToggle(class_2561.method_43471("velnodor.config.debugMode"),
                        config.debugMode)
                .setDefaultValue(false)
                .setTooltip(class_2561.method_43471("velnodor.config.debugMode.tooltip"))
                .setSaveConsumer(newVal -> config.debugMode = newVal)
                .build());

        // The field changes only when the screen is saved. Closing without saving leaves
        // config.logCompiledCircuits as it was, because the assignment lives in the save consumer.
        debug.addEntry(builder.entryBuilder()
                .startBooleanToggle(class_2561.method_43471("velnodor.config.logCompiledCircuits"),
                        config.logCompiledCircuits)
                .setDefaultValue(false)
                .setTooltip(class_2561.method_43471("velnodor.config.logCompiledCircuits.tooltip"))
                .setSaveConsumer(newVal -> config.logCompiledCircuits = newVal)
                .build());

        // Same pattern as the other toggles: the current field value seeds the toggle, and the
        // consumer assigns the chosen value back to skipRedstoneWire.
        debug.addEntry(builder.entryBuilder()
                .startBooleanToggle(class_2561.method_43471("velnodor.config.skipRedstoneWire"),
                        config.skipRedstoneWire)
                .setDefaultValue(false)
                .setTooltip(class_2561.method_43471("velnodor.config.skipRedstoneWire.tooltip"))
                .setSaveConsumer(newVal -> config.skipRedstoneWire = newVal)
                .build());

        // 设置保存回调
        builder.setSavingRunnable(VelnoDorConfig::save);

        // The save consumers only change memory. Nothing reaches disk except through
        // VelnoDorConfig::save, which is registered as the saving runnable before the
        // build.
        return builder.build();
    }
}
