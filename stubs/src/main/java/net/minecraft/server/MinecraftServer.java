// Stand-in of Minecraft 1.20.1 (not available here): the dedicated server with its one level
// (the overworld), its commands and its ticks.
package net.minecraft.server;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.mojang.brigadier.CommandDispatcher;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class MinecraftServer {
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    public final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    private final Path worldDir;
    private final ServerLevel overworld;
    private int tickCount;

    /** A server on the world in that folder: its data under data/, its game time and mobs in level.toml. */
    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        this.overworld = new ServerLevel(this, OVERWORLD, worldDir.resolve("data"));
    }

    // overworld
    public ServerLevel m_129783_() { return overworld; }

    // getLevel: null when there is no such dimension
    public ServerLevel m_129880_(ResourceKey<Level> key) { return key == OVERWORLD ? overworld : null; }

    // getTickCount: ticks since this server started
    public int m_129921_() { return tickCount; }

    /** Reads the world's game time and mobs, has the commands registered and tells the mods the server started. */
    public void start() {
        Config level = TomlFormat.instance().createParser().parse(levelFile(), FileNotFoundAction.READ_NOTHING);
        overworld.gameTime = level.<Number>getOrElse("gameTime", 0L).longValue();
        // The saved mobs join as loaded from disk, each with the chunks around it, as Minecraft
        // loads a saved world's entities.
        for (UnmodifiableConfig saved : level.<List<UnmodifiableConfig>>getOrElse("entities", List.of())) {
            Entity entity = EntityType.m_20645_(CompoundTag.of(saved), overworld, e -> e);
            if (entity == null) continue;
            overworld.loadAround(entity.m_20183_());
            overworld.addEntity(entity, true);
        }
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /** One server tick: the clocks go up by one, then tick START, the entities, tick END. */
    public void tick() {
        // Both clocks rise before START here; in Minecraft START still sees the old tick count,
        // and the game time rises later, within the level's tick.
        tickCount++;
        overworld.gameTime++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        overworld.tickEntities();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    /** Tells the mods the server stops, then saves the world's data, game time and mobs. */
    public void stop() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        overworld.m_8895_().save();
        Config level = Config.inMemory();
        level.set("gameTime", overworld.gameTime);
        List<Config> mobs = new ArrayList<>();
        for (Entity entity : overworld.entities()) {
            if (!(entity instanceof Mob)) continue;
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("id", ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()).toString());
            mobs.add(entity.m_20240_(tag).toConfig());
        }
        level.set("entities", mobs);
        TomlFormat.instance().createWriter().write(level, levelFile(), WritingMode.REPLACE);
    }

    private Path levelFile() { return worldDir.resolve("level.toml"); }
}
