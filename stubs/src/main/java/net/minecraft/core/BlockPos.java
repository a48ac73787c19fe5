// Stand-in of Minecraft 1.20.1 (not available here): a block position, packable into a long.
package net.minecraft.core;

public class BlockPos extends Vec3i {
    public BlockPos(int x, int y, int z) { super(x, y, z); }

    // asLong: x in the top 26 bits, z in the next 26, y in the low 12
    public static long m_121882_(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
    }

    // getX / getY / getZ of a packed long
    public static int m_121983_(long packed) { return (int) (packed >> 38); }
    public static int m_122008_(long packed) { return (int) (packed << 52 >> 52); }
    public static int m_122015_(long packed) { return (int) (packed << 26 >> 38); }

    // containing: the block holding a point
    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    // immutable
    public BlockPos m_7949_() { return this; }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() { super(0, 0, 0); }

        // set (packed)
        public MutableBlockPos m_122188_(long packed) {
            return m_122178_(m_121983_(packed), m_122008_(packed), m_122015_(packed));
        }

        // set
        public MutableBlockPos m_122178_(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        @Override
        public BlockPos m_7949_() { return new BlockPos(x, y, z); }
    }
}
