package net.minecraft.server;

import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ClothConfigScreen;
import me.shedaniel.clothconfig2.api.ConfigCategory;

import net.fabricmc.loader.impl.StubLauncher;
import net.minecraft.class_1923;
import net.minecraft.class_2248;
import net.minecraft.class_2269;
import net.minecraft.class_2281;
import net.minecraft.class_2286;
import net.minecraft.class_2315;
import net.minecraft.class_2325;
import net.minecraft.class_2338;
import net.minecraft.class_2377;
import net.minecraft.class_2401;
import net.minecraft.class_2440;
import net.minecraft.class_2457;
import net.minecraft.class_2459;
import net.minecraft.class_2462;
import net.minecraft.class_2531;
import net.minecraft.class_2665;
import net.minecraft.class_2680;
import net.minecraft.class_2769;
import net.minecraft.class_3218;
import net.minecraft.class_3324;

/**
 * Stand-in for Minecraft's server and its console: one world with one player, a view distance of
 * 2 chunks, and the commands setblock, getblock, tick, config (the settings screen that Mod Menu
 * opens) and stop, one a line.
 */
public class MinecraftServer {
    private static final Map<String, class_2248> BLOCKS = new HashMap<>();
    private static final Pattern BLOCK_STATE = Pattern.compile("(?:minecraft:)?([a-z_]+)(?:\\[(.*)])?");

    static {
        for (class_2248 block : List.of(class_2248.AIR, new class_2248("stone", false, false), new class_2457(),
                new class_2462(), new class_2286(), new class_2459(), new class_2401(), new class_2269(),
                new class_2440(), new class_2665(), new class_2315(), new class_2325(), new class_2377(),
                new class_2281(), new class_2531())) {
            BLOCKS.put(block.id, block);
        }
    }

    /**
     * The view distance is fixed at 2 here, while a real server takes it from the view-distance
     * setting in server.properties, which defaults to 10.
     */
    private final class_3324 playerManager = new class_3324(2);
    public final class_3218 world;
    private ClothConfigScreen screen;

    public MinecraftServer(class_1923 playerChunk) {
        this.world = new class_3218(this, playerChunk);
    }

    /** getPlayerManager */
    public class_3324 method_3760() {
        return playerManager;
    }

    public static void main(String[] args) throws IOException {
        MinecraftServer server = new MinecraftServer(new class_1923(0, 0));
        System.out.println("Server ready: one world (y 0 to 15), one player at chunk 0, 0, view distance 2."
                + " Commands: setblock, getblock, tick, config, stop");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            System.out.println(server.execute(line));
            if (line.trim().equals("stop")) {
                return;
            }
        }
        System.out.println(server.execute("stop"));
    }

    /** Runs one console command and returns what the console answers. */
    public String execute(String command) {
        String[] args = command.trim().split("\\s+");
        try {
            return switch (args[0]) {
                case "setblock" -> setBlock(args);
                case "getblock" -> world.method_8320(position(args, 4)).toString();
                case "tick" -> tick(args);
                case "config" -> config(args);
                case "stop" -> {
                    // Stopping here only closes the world, while the real stop command also saves
                    // the worlds and disconnects the players before shutting down.
                    world.close();
                    yield "Stopped the server";
                }
                default -> "Unknown command: " + args[0];
            };
        } catch (IllegalArgumentException e) {
            return e.getMessage();
        }
    }

    private String setBlock(String[] args) {
        class_2338 pos = position(args, 5);
        class_2680 state = parseState(args[4]);
        return world.method_8652(pos, state, 3) ? "Changed the block at " + pos.method_23854() : "Could not set the block";
    }

    private String tick(String[] args) {
        int count = args.length > 1 ? number(args[1]) : 1;
        for (int i = 0; i < count; i++) {
            // The keep-ticking check always answers true here, whereas the real server bases it on
            // whether the current tick still has time left in its budget.
            world.method_18765(() -> true);
        }
        return "Ticked " + count + ", time " + world.method_8510();
    }

    private static class_2338 position(String[] args, int length) {
        if (args.length != length) {
            throw new IllegalArgumentException("Usage: setblock x y z block[property=value,...] | getblock x y z");
        }
        return new class_2338(number(args[1]), number(args[2]), number(args[3]));
    }

    private static int number(String text) {
        try {
            // Coordinates must be plain whole numbers here, while the real setblock command also
            // accepts relative (~) and local (^) coordinates.
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Not a whole number: " + text);
        }
    }

    private static class_2680 parseState(String text) {
        Matcher matcher = BLOCK_STATE.matcher(text);
        class_2248 block = matcher.matches() ? BLOCKS.get(matcher.group(1)) : null;
        if (block == null) {
            throw new IllegalArgumentException("Unknown block: " + text + " (known: " + BLOCKS.keySet() + ")");
        }
        class_2680 state = block.method_9564();
        if (matcher.group(2) != null && !matcher.group(2).isEmpty()) {
            for (String assignment : matcher.group(2).split(",")) {
                String[] parts = assignment.split("=", 2);
                class_2769<?> property = block.properties.stream().filter(p -> p.name.equals(parts[0].trim()))
                        .findFirst().orElseThrow(() -> new IllegalArgumentException(
                                "Block " + block + " has no property '" + parts[0].trim() + "'"));
                state = with(state, property, parts.length > 1 ? parts[1].trim() : "");
            }
        }
        return state;
    }

    private static <T> class_2680 with(class_2680 state, class_2769<T> property, String text) {
        return state.method_11657(property, property.parse(text).orElseThrow(() -> new IllegalArgumentException(
                "Invalid value '" + text + "' for property " + property.name + ", expected one of " + property.values)));
    }

    /**
     * Opens the settings screen through each mod's "modmenu" entrypoint, as Mod Menu does.
     */
    private String config(String[] args) {
        if (screen == null) {
            // In real use Mod Menu runs on the client and opens this screen there, and the vanilla
            // server console has no config command.
            for (Object api : StubLauncher.entrypoints("modmenu")) {
                screen = (ClothConfigScreen) ((ModMenuApi) api).getModConfigScreenFactory().create(null);
            }
            if (screen == null) {
                return "No mod has a settings screen";
            }
        }
        if (args.length == 1) {
            return listScreen();
        }
        if (args.length == 2 && args[1].equals("save")) {
            screen.saveAll();
            screen = null;
            return "Saved the settings";
        }
        if (args.length == 2 && args[1].equals("cancel")) {
            screen = null;
            return "Closed the settings without saving";
        }
        if (args.length != 3) {
            throw new IllegalArgumentException("Usage: config | config <entry> <value> | config save | config cancel");
        }
        for (ConfigCategory category : screen.categories) {
            for (AbstractConfigListEntry<?> entry : category.entries) {
                if (entryName(entry).equals(args[1])) {
                    return entry.setValue(args[2]) ? "Set " + entry.getFieldName() + " to " + entry.getValue()
                            : "Invalid value '" + args[2] + "' for " + args[1] + ", expected " + entry.getValues();
                }
            }
        }
        return "Unknown entry: " + args[1];
    }

    private String listScreen() {
        StringBuilder out = new StringBuilder(screen.title.toString());
        for (ConfigCategory category : screen.categories) {
            out.append("\n").append(category.name);
            for (AbstractConfigListEntry<?> entry : category.entries) {
                out.append(String.format("%n  %-20s %s = %s  [%s]  %s", entryName(entry), entry.getFieldName(),
                        entry.getValue(), entry.getValues(), entry.getTooltip()));
            }
        }
        return out.toString();
    }

    /** An entry is named by the last part of its translation key, as "detectionRange". */
    private static String entryName(AbstractConfigListEntry<?> entry) {
        String key = entry.getFieldName().key;
        return key.substring(key.lastIndexOf('.') + 1);
    }
}
