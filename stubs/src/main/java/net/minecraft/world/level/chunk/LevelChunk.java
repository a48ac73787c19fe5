// Stand-in of Minecraft 1.20.1 (not available here): a loaded chunk, 24 sections from y -64.
package net.minecraft.world.level.chunk;

public class LevelChunk {
    private final LevelChunkSection[] sections = new LevelChunkSection[24];

    public LevelChunk() {
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
    }

    // getSections
    public LevelChunkSection[] m_7103_() { return sections; }

    // getMinSection
    public int m_151560_() { return -4; }
}
