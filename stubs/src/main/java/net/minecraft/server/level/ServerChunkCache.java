// Stand-in of Minecraft 1.20.1 (not available here): the chunks of a level held in memory.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final Map<Long, LevelChunk> chunks = new HashMap<>();

    // getChunkNow: null when not loaded
    public LevelChunk m_7131_(int x, int z) { return chunks.get(key(x, z)); }

    /** Loads the chunk (an empty one, all air) if it is not loaded yet. */
    public void load(int x, int z) { chunks.computeIfAbsent(key(x, z), k -> new LevelChunk()); }

    public Collection<LevelChunk> loaded() { return chunks.values(); }

    private static long key(int x, int z) { return (long) x << 32 | (z & 0xFFFFFFFFL); }
}
