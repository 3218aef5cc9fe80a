package net.minecraft;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.server.MinecraftServer;

/**
 * Stand-in for Minecraft's ServerWorld (intermediary class_3218): one player, and a tick that only
 * advances the time.
 */
public class class_3218 extends class_1937 implements AutoCloseable {
    private final MinecraftServer server;
    private final List<class_3222> players;

    public class_3218(MinecraftServer server, class_1923 playerChunk) {
        this.server = server;
        this.players = List.of(new class_3222(playerChunk));
    }

    /** getPlayers */
    public List<class_3222> method_18456() {
        return players;
    }

    /** getServer */
    public MinecraftServer method_8503() {
        return server;
    }

    /** tick */
    public void method_18765(BooleanSupplier shouldKeepTicking) {
        time++;
    }

    @Override
    public void close() {
    }
}
