package com.velnodor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velnodor.config.VelnoDorConfig;

import java.lang.reflect.Field;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

/**
 * A stand-in server for one test, its player in chunks that no other test's player sees, since
 * the mod's scanner and manager are shared. Blocks go at height 1, x counted from its origin.
 */
public final class TestServer {
    private static int created = 0;

    public final MinecraftServer server;
    public final class_3218 world;
    private final int originX;

    public TestServer() {
        int chunkX = 100 * ++created;
        this.originX = chunkX * 16;
        this.server = new MinecraftServer(new class_1923(chunkX, 0));
        this.world = server.world;
    }

    /** Another world, as another dimension is, with its player in the same chunks as that one's. */
    public TestServer(TestServer sameChunks) {
        this.originX = sameChunks.originX;
        this.server = new MinecraftServer(new class_1923(originX / 16, 0));
        this.world = server.world;
    }

    public class_2338 pos(int x, int z) {
        return new class_2338(originX + x, 1, z);
    }

    public void set(int x, int z, String state) {
        String answer = server.execute("setblock " + (originX + x) + " 1 " + z + " " + state);
        assertTrue(answer.startsWith("Changed"), answer);
    }

    public String get(int x, int z) {
        return server.execute("getblock " + (originX + x) + " 1 " + z);
    }

    public void tick(int count) {
        server.execute("tick " + count);
    }

    /** Lever, three wires and a piston along x from x, at z. */
    public void buildLine(int x, int z) {
        set(x, z, "lever");
        for (int i = 1; i <= 3; i++) {
            set(x + i, z, "redstone_wire");
        }
        set(x + 4, z, "piston");
    }

    /**
     * Compiles lever, repeater (delay 2: 4 ticks), two wires and piston along x at z, then, with the
     * mod off, swaps the piston for a wire, which shows the level that the circuit writes there.
     */
    public void buildCompiledCircuitWithWireOutput(int z) {
        set(0, z, "lever");
        set(1, z, "repeater[facing=west,delay=2]");
        set(2, z, "redstone_wire");
        set(3, z, "redstone_wire");
        set(4, z, "piston");
        tick(1);
        VelnoDorConfig.get().enabled = false;
        set(4, z, "redstone_wire");
        VelnoDorConfig.get().enabled = true;
    }

    /** Makes this the running mod's settings; null makes the next read load the file. */
    public static VelnoDorConfig useConfig(VelnoDorConfig config) {
        try {
            Field instance = VelnoDorConfig.class.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            instance.set(null, config);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return config;
    }
}
