// Stand-in of Minecraft 1.20.1 (not available here): a falling block. It falls one block a tick
// until it rests on a block; the tick after, it places its block (unless its drop was disabled)
// and is discarded.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlockEntity extends Entity {
    private BlockState state = Blocks.f_50016_.m_49966_();
    private boolean dropDisabled;
    /** Damage per block fallen to what it lands on, and its cap; 0 while harmless. */
    public float fallDamagePerDistance;
    public int fallDamageMax;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) { super(type, level); }

    // fall: air at pos, and a falling block of the state added to the level there
    public static FallingBlockEntity m_201971_(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity fb = EntityType.FALLING_BLOCK.m_20615_(level);
        fb.state = state;
        fb.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0f, 0f);
        ServerLevel server = (ServerLevel) level;
        server.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        server.m_47205_(fb);
        return fb;
    }

    // disableDrop: lands without placing its block
    public void m_272001_() { dropDisabled = true; }

    // setHurtsEntities
    public void m_149656_(float damagePerDistance, int max) {
        fallDamagePerDistance = damagePerDistance;
        fallDamageMax = max;
    }

    // getBlockState
    public BlockState m_31980_() { return state; }

    @Override
    public void tick() {
        super.tick();
        ServerLevel level = (ServerLevel) m_9236_();
        if (onGround) {
            if (!dropDisabled) level.m_7731_(m_20183_(), state, 3);
            m_146870_();
            return;
        }
        // It drops exactly one block a tick here; Minecraft's falling block speeds up under
        // gravity and checks collisions.
        BlockPos below = BlockPos.m_274561_(m_20185_(), m_20186_() - 1, m_20189_());
        if (below.m_123342_() < level.m_141937_() || !level.m_8055_(below).m_60795_()) onGround = true;
        else m_7678_(m_20185_(), m_20186_() - 1, m_20189_(), 0f, 0f);
    }
}
