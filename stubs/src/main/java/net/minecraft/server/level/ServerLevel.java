// Stand-in of Minecraft 1.20.1 (not available here): the overworld, y -64..319, with its blocks,
// entities, game time and saved data; sounds and level events are logged and kept.
package net.minecraft.server.level;

import com.mojang.logging.LogUtils;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import org.slf4j.Logger;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private static final Logger LOGGER = LogUtils.getLogger();
    /** A sound played, and a level event (2001: block-break particles) sent to the players. */
    public record Sound(SoundEvent sound, BlockPos pos, SoundSource source, float volume, float pitch) {}
    public record LevelEvent(int type, BlockPos pos, int data) {}

    private final MinecraftServer server;
    private final ResourceKey<Level> dimension;
    private final ServerChunkCache chunks = new ServerChunkCache();
    private final DimensionDataStorage dataStorage;
    private final List<Entity> entities = new ArrayList<>();
    public final List<Sound> sounds = new ArrayList<>();
    public final List<LevelEvent> levelEvents = new ArrayList<>();
    /** getGameTime's value, kept by the server between runs. */
    public long gameTime;

    // random
    public final RandomSource f_46441_ = new RandomSource() {
        private final Random random = new Random();
        public double m_188500_() { return random.nextDouble(); }
        public float m_188501_() { return random.nextFloat(); }
        public int m_188503_(int bound) { return random.nextInt(bound); }
        public double m_188583_() { return random.nextGaussian(); }
    };

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path dataDir) {
        this.server = server;
        this.dimension = dimension;
        this.dataStorage = new DimensionDataStorage(dataDir);
    }

    // dimension
    public ResourceKey<Level> m_46472_() { return dimension; }
    // getGameTime
    public long m_46467_() { return gameTime; }
    // getServer
    public MinecraftServer m_7654_() { return server; }
    // getLevel
    public ServerLevel m_6018_() { return this; }
    // getChunkSource
    public ServerChunkCache m_7726_() { return chunks; }
    // getDataStorage
    public DimensionDataStorage m_8895_() { return dataStorage; }
    // getCurrentDifficultyAt
    public DifficultyInstance m_6436_(BlockPos pos) { return new DifficultyInstance(); }
    // getMinBuildHeight / getMaxBuildHeight
    public int m_141937_() { return -64; }
    public int m_151558_() { return 320; }

    // isLoaded: inside the build height and in a loaded chunk
    public boolean m_46805_(BlockPos pos) { return sectionAt(pos) != null; }

    // getBlockState: air where nothing is loaded
    public BlockState m_8055_(BlockPos pos) {
        // Minecraft gives void air outside the build height and loads the chunk otherwise; this
        // stub gives plain air for both.
        LevelChunkSection section = sectionAt(pos);
        return section == null ? Blocks.f_50016_.m_49966_()
                : section.m_62982_(pos.m_123341_() & 15, pos.m_123342_() & 15, pos.m_123343_() & 15);
    }

    // setBlock: false where nothing is loaded
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        // Flags are ignored and an unloaded chunk refuses the change; Minecraft loads the chunk
        // and makes the updates the flags ask for.
        LevelChunkSection section = sectionAt(pos);
        if (section == null) return false;
        section.set(pos.m_123341_() & 15, pos.m_123342_() & 15, pos.m_123343_() & 15, state);
        return true;
    }

    // addFreshEntity: added unless a join handler cancels it
    public boolean m_47205_(Entity entity) { return addEntity(entity, false); }

    /** Adds a fresh entity, or one saved with the world, unless a join handler cancels it. */
    public boolean addEntity(Entity entity, boolean loadedFromDisk) {
        entity.setLevel(this);
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, loadedFromDisk))) return false;
        entities.add(entity);
        return true;
    }

    /** Takes a removed entity out of the level and tells the handlers it left. */
    public void removeEntity(Entity entity) {
        if (entities.remove(entity)) MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
    }

    public List<Entity> entities() { return List.copyOf(entities); }

    // playSound
    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(new Sound(sound, pos.m_7949_(), source, volume, pitch));
        LOGGER.debug("Sound {} at {} volume {} pitch {}", sound, pos, volume, pitch);
    }

    // levelEvent
    public void m_46796_(int type, BlockPos pos, int data) {
        levelEvents.add(new LevelEvent(type, pos.m_7949_(), data));
        LOGGER.debug("Level event {} at {} data {}", type, pos, data);
    }

    /** Loads the chunks within 8 chunks of a position, as around a player standing there. */
    public void loadAround(BlockPos pos) {
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) chunks.load((pos.m_123341_() >> 4) + x, (pos.m_123343_() >> 4) + z);
        }
    }

    /** One tick of every entity in the level. */
    public void tickEntities() {
        for (Entity e : entities()) {
            if (!e.m_213877_()) e.tick();
        }
    }

    // The section holding the position; null outside the build height or a loaded chunk.
    private LevelChunkSection sectionAt(BlockPos pos) {
        if (pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_()) return null;
        LevelChunk chunk = chunks.m_7131_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        return chunk == null ? null : chunk.m_7103_()[(pos.m_123342_() >> 4) + 4];
    }
}
