package com.example.sporetweaks;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * The stand-in server on the packaged mod jar. As in the host, the mod is constructed once per
 * test run (the event bus is static); each test gets a fresh world, and the config values it
 * changes are put back.
 */
abstract class Host {
    static final Path DIR;
    private static int worlds;

    static {
        try {
            // Runs once per JVM; every test class shares this directory and the loaded mod.
            DIR = Files.createTempDirectory("sporetweaks");
            Files.createDirectories(DIR.resolve("mods"));
            try (Stream<Path> target = Files.list(Path.of("target"))) {
                // Needs the packaged jar in target; without one every test class fails to
                // initialize.
                Path jar = target.filter(p -> p.getFileName().toString().matches("sporetweaks-.*\\.jar")).findFirst().orElseThrow();
                Files.copy(jar, DIR.resolve("mods/sporetweaks.jar"));
            }
            Main.loadMods(DIR);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private final List<Runnable> restore = new ArrayList<>();
    MinecraftServer server;
    String world;

    @BeforeEach
    void startWorld() {
        // The static counter gives each test its own world directory, even across classes.
        world = "world" + worlds++;
        server = start(world);
    }

    @AfterEach
    void stopWorld() {
        server.stop();
        // Config is put back only after the server stops, so the stop still sees the test's
        // values.
        restore.forEach(Runnable::run);
    }

    static MinecraftServer start(String world) {
        MinecraftServer s = new MinecraftServer(DIR.resolve(world));
        s.start();
        return s;
    }

    void restart() {
        server.stop();
        server = start(world);
    }

    /** Types the console lines; returns what the last one printed. */
    String run(String... lines) {
        String out = "";
        // Earlier lines' output is dropped; no lines gives an empty string.
        for (String line : lines) out = Main.run(server, line);
        return out;
    }

    <T> void set(ForgeConfigSpec.ConfigValue<T> value, T to) {
        T old = value.get();
        // Restores run newest first, so a value set twice ends at its first value: 1 to 2 to 3
        // goes back to 1.
        restore.add(0, () -> value.set(old));
        value.set(to);
    }

    ServerLevel level() { return server.m_129783_(); }

    SporeProgressData data() { return SporeProgressData.get(server); }

    Entity create(String id, double x, double y, double z) {
        Entity e = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(id)).m_20615_(level());
        e.m_7678_(x, y, z, 0f, 0f);
        return e;
    }

    /** The mob dies there, as the host posts a death. */
    void dies(String id, int x, int y, int z) { ((LivingEntity) create(id, x, y, z)).die(); }

    String block(int x, int y, int z) { return level().m_8055_(new BlockPos(x, y, z)).m_60734_().id.toString(); }

    /** How many blocks of that id the console's "blocks" line counts. */
    int count(String id) {
        // The trailing space keeps an id from matching a longer one it prefixes; an absent id
        // counts 0.
        return run("blocks").lines().filter(l -> l.startsWith(id + " "))
                .mapToInt(l -> Integer.parseInt(l.substring(id.length() + 1))).sum();
    }

    long sounds(String id) { return level().sounds.stream().filter(s -> s.sound().toString().equals(id)).count(); }

    /** What the mod logs while the action runs. */
    static String log(Runnable action) {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            action.run();
        } finally {
            System.setErr(err);
        }
        return out.toString();
    }
}
