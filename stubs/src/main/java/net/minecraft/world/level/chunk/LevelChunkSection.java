// Stand-in of Minecraft 1.20.1 (not available here): 16x16x16 blocks, with a palette of the states
// ever placed in it.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private static final BlockState AIR = Blocks.f_50016_.m_49966_();
    private BlockState[] states; // null while the section is only air
    private final Set<BlockState> palette = new LinkedHashSet<>(Set.of(AIR));
    private int nonAir;

    // hasOnlyAir
    public boolean m_188008_() { return nonAir == 0; }

    // maybeHas: whether the palette holds a matching state
    public boolean m_63002_(Predicate<BlockState> predicate) {
        return palette.stream().anyMatch(predicate);
    }

    // getBlockState, local coordinates 0..15
    public BlockState m_62982_(int x, int y, int z) {
        return states == null ? AIR : states[index(x, y, z)];
    }

    /** Sets a state, local coordinates 0..15. */
    public void set(int x, int y, int z, BlockState state) {
        if (states == null) {
            if (state == AIR) return;
            states = new BlockState[4096];
            java.util.Arrays.fill(states, AIR);
        }
        int i = index(x, y, z);
        nonAir += (state == AIR ? 0 : 1) - (states[i] == AIR ? 0 : 1);
        states[i] = state;
        palette.add(state);
    }

    private static int index(int x, int y, int z) { return (y << 8) | (z << 4) | x; }
}
