// Stand-in of Minecraft 1.20.1's dedicated server start (not available here): constructs the mods
// in mods/, loads their configs from config/ and the world from world/, then runs console lines
// from standard input until "stop" or the end of input.
package net.minecraft.server;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Collectors;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import org.slf4j.Logger;

public class Main {
    private static final Logger LOGGER = LogUtils.getLogger();

    public static void main(String[] args) throws Exception {
        Path dir = Path.of("").toAbsolutePath();
        loadMods(dir);
        MinecraftServer server = new MinecraftServer(dir.resolve("world"));
        server.start();
        LOGGER.info("Done! Console lines: summon, spawn, kill, fill, tick, blocks, entities, stop, or a command");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (!line.isBlank()) System.out.println(run(server, line));
        }
        server.stop();
    }

    /** Constructs the @Mod classes of each jar in mods/, then loads the configs they registered. */
    public static void loadMods(Path dir) throws Exception {
        Files.createDirectories(dir.resolve("mods"));
        try (DirectoryStream<Path> jars = Files.newDirectoryStream(dir.resolve("mods"), "*.jar")) {
            for (Path jar : jars) loadMod(jar);
        }
        ModLoadingContext.get().loadConfigs(dir.resolve("config"));
    }

    // As in Forge: a jar without mods.toml is no mod, and an @Mod id it does not declare is an error.
    private static void loadMod(Path path) throws Exception {
        try (JarFile jar = new JarFile(path.toFile())) {
            JarEntry toml = jar.getJarEntry("META-INF/mods.toml");
            if (toml == null) {
                LOGGER.warn("{} has no META-INF/mods.toml; it is not loaded", path.getFileName());
                return;
            }
            List<Config> mods = TomlFormat.instance().createParser().parse(jar.getInputStream(toml)).get("mods");
            List<Object> declared = mods.stream().map(m -> m.get("modId")).toList();
            ClassLoader loader = new URLClassLoader(new URL[] {path.toUri().toURL()}, Main.class.getClassLoader());
            for (JarEntry entry : Collections.list(jar.entries())) {
                String name = entry.getName();
                if (!name.endsWith(".class")) continue;
                Class<?> c = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader);
                Mod mod = c.getAnnotation(Mod.class);
                if (mod == null) continue;
                if (!declared.contains(mod.value())) {
                    throw new IllegalStateException("@Mod '" + mod.value() + "' is not declared in the mods.toml of " + path.getFileName());
                }
                ModLoadingContext.get().activeModId = mod.value();
                c.getConstructor().newInstance();
                LOGGER.info("Loaded mod {} from {}", mod.value(), path.getFileName());
            }
        }
    }

    /** Runs one console line and returns what it prints. */
    public static String run(MinecraftServer server, String line) {
        String[] a = line.trim().split("\\s+");
        ServerLevel level = server.m_129783_();
        try {
            switch (a[0]) {
                case "summon", "spawn":
                    return spawn(level, a);
                case "kill":
                    // Unlike the /kill command, which takes an entity selector, kill here takes an
                    // entity type id and kills only living entities of that type.
                    return kill(level, new ResourceLocation(a[1]));
                case "fill":
                    return fill(level, a);
                case "tick":
                    int n = Integer.parseInt(a[1]);
                    for (int i = 0; i < n; i++) server.tick();
                    return "Ran " + n + " ticks";
                case "blocks":
                    return blocks(level);
                case "entities":
                    return entities(level);
                default:
                    CommandSourceStack console = new CommandSourceStack(server, 4);
                    server.commands.execute(line, console);
                    return String.join("\n", console.messages);
            }
        } catch (CommandSyntaxException e) {
            return "Error: " + e.getMessage();
        } catch (RuntimeException e) {
            LOGGER.error("Console line '{}' failed", line, e);
            return "Error: " + e;
        }
    }

    // summon: created and added; spawn: a natural spawn, FinalizeSpawn first, then finalizeSpawn and add
    private static String spawn(ServerLevel level, String[] a) {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(a[1]));
        if (type == null) return "Unknown entity: " + a[1];
        double x = Double.parseDouble(a[2]), y = Double.parseDouble(a[3]), z = Double.parseDouble(a[4]);
        level.loadAround(BlockPos.m_274561_(x, y, z));
        Entity entity = type.m_20615_(level);
        entity.m_7678_(x, y, z, 0f, 0f);
        // Unlike the /summon command, which runs finalizeSpawn with the COMMAND spawn type for a
        // mob summoned without NBT, summon here runs neither the FinalizeSpawn event nor
        // finalizeSpawn.
        if (a[0].equals("spawn")) {
            if (!(entity instanceof Mob mob)) return a[1] + " is not a mob";
            MobSpawnEvent.FinalizeSpawn event = new MobSpawnEvent.FinalizeSpawn(mob, level, x, y, z, MobSpawnType.NATURAL);
            MinecraftForge.EVENT_BUS.post(event);
            if (event.isSpawnCancelled()) return "Spawn of " + a[1] + " cancelled";
            mob.m_6518_(level, level.m_6436_(mob.m_20183_()), MobSpawnType.NATURAL, null, null);
        }
        return level.m_47205_(entity) ? "Added " + describe(entity) : "Spawn of " + a[1] + " cancelled";
    }

    private static String kill(ServerLevel level, ResourceLocation id) {
        int n = 0;
        for (Entity e : level.entities()) {
            if (e instanceof LivingEntity living && id.equals(ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()))) {
                living.die();
                n++;
            }
        }
        return "Killed " + n + " " + id;
    }

    // fill x1 y1 z1 x2 y2 z2 block [hollow]: hollow leaves air inside the box's faces
    private static String fill(ServerLevel level, String[] a) {
        int[] c = new int[6];
        for (int i = 0; i < 6; i++) c[i] = Integer.parseInt(a[i + 1]);
        Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(a[7]));
        if (block == null) return "Unknown block: " + a[7];
        boolean hollow = a.length > 8 && a[8].equals("hollow");
        level.loadAround(new BlockPos(c[0], c[1], c[2]));
        level.loadAround(new BlockPos(c[3], c[4], c[5]));
        int n = 0;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = Math.min(c[0], c[3]); x <= Math.max(c[0], c[3]); x++) {
            for (int y = Math.min(c[1], c[4]); y <= Math.max(c[1], c[4]); y++) {
                for (int z = Math.min(c[2], c[5]); z <= Math.max(c[2], c[5]); z++) {
                    boolean inside = hollow && inner(x, c[0], c[3]) && inner(y, c[1], c[4]) && inner(z, c[2], c[5]);
                    if (level.m_7731_(p.m_122178_(x, y, z), (inside ? Blocks.f_50016_ : block).m_49966_(), 3)) n++;
                }
            }
        }
        return "Filled " + n + " blocks";
    }

    private static boolean inner(int v, int a, int b) { return v > Math.min(a, b) && v < Math.max(a, b); }

    private static String blocks(ServerLevel level) {
        Map<String, Integer> counts = new TreeMap<>();
        for (LevelChunk chunk : level.m_7726_().loaded()) {
            for (LevelChunkSection s : chunk.m_7103_()) {
                if (s.m_188008_()) continue;
                for (int i = 0; i < 4096; i++) {
                    BlockState st = s.m_62982_(i & 15, i >> 8, (i >> 4) & 15);
                    if (!st.m_60795_()) counts.merge(st.m_60734_().id.toString(), 1, Integer::sum);
                }
            }
        }
        return counts.isEmpty() ? "No blocks" : counts.entrySet().stream()
                .map(e -> e.getKey() + " " + e.getValue()).collect(Collectors.joining("\n"));
    }

    private static String entities(ServerLevel level) {
        List<Entity> all = level.entities();
        return all.isEmpty() ? "No entities" : all.stream().map(Main::describe).collect(Collectors.joining("\n"));
    }

    private static String describe(Entity e) {
        return ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()) + " at " + number(e.m_20185_()) + " "
                + number(e.m_20186_()) + " " + number(e.m_20189_())
                + (e instanceof Mob m && m.spawnType != null ? ", spawn type " + m.spawnType : "");
    }

    private static String number(double d) { return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d); }
}
