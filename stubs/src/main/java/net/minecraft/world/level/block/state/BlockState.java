// Stand-in of Minecraft 1.20.1 (not available here): a block state (each block has one).
package net.minecraft.world.level.block.state;

import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;

public class BlockState {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final Block block;
    /**
     * Ids follow creation order here, while Minecraft takes state ids from its block state
     * registry.
     */
    public final int id = NEXT_ID.getAndIncrement();

    public BlockState(Block block) { this.block = block; }

    // getBlock
    public Block m_60734_() { return block; }

    // isAir
    public boolean m_60795_() { return block == Blocks.f_50016_; }

    // canBeReplaced
    public boolean m_247087_() { return block.isReplaceable(); }

    // getSoundType
    public SoundType m_60827_() { return block.getSoundType(); }

    @Override
    public String toString() { return block.toString(); }
}
