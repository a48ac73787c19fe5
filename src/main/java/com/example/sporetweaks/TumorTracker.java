package com.example.sporetweaks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Tracks Hive Tumors so Protos near a tumor are never blocked by the gate.
 *
 * Live tumors are tracked from join/leave events. Positions of tumors that died
 * or were destroyed are remembered for a short time afterwards.
 */
public class TumorTracker {

    /** Ticks a removal position remains trusted (10 seconds). */
    private static final long RECENT_TICKS = 200L;

    /**
     * Dimension key and game time of a tumor's last position, for isTumorNear.
     */
    private record Mark(ResourceKey<Level> dim, BlockPos pos, long tick) {}

    /** UUID -> entity for all tumors currently in a server level. */
    private static final Map<UUID, Entity> ALIVE = new HashMap<>();

    /** Recent positions of dead or destroyed tumors, trusted for RECENT_TICKS. */
    private static final List<Mark> RECENT = new ArrayList<>();

    @SubscribeEvent
    public void onJoin(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel)) return;
        Entity entity = event.getEntity();
        if (SporeTweaks.isType(entity, TweaksConfig.TUMOR_ENTITY.get())) {
            ALIVE.put(entity.m_20148_(), entity);
        }
    }

    @SubscribeEvent
    public void onLeave(EntityLeaveLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        Entity entity = event.getEntity();
        if (!SporeTweaks.isType(entity, TweaksConfig.TUMOR_ENTITY.get())) return;

        ALIVE.remove(entity.m_20148_());
        // Only removals that destroy the entity are remembered; an unload just forgets it.
        Entity.RemovalReason reason = entity.m_146911_();
        // A death is recorded both here and in onDeath; duplicate marks are harmless since any
        // match returns true.
        if (reason == null || reason.m_146965_()) {
            RECENT.add(new Mark(level.m_46472_(), entity.m_20183_(), level.m_46467_()));
        }
    }

    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)) return;
        if (SporeTweaks.isType(event.getEntity(), TweaksConfig.TUMOR_ENTITY.get())) {
            RECENT.add(new Mark(level.m_46472_(), event.getEntity().m_20183_(), level.m_46467_()));
        }
    }

    // ---- Queries ----

    /** True if a tumor is currently alive near the position, or was removed there recently. */
    public static boolean isTumorNear(ServerLevel level, BlockPos pos) {
        final double r = TweaksConfig.TUMOR_LINK_RADIUS.get();
        final double r2 = r * r;
        long now = level.m_46467_();

        // Pruned by this level's game time; marks from other dimensions are pruned against it too.
        RECENT.removeIf(m -> (now - m.tick()) > RECENT_TICKS);

        for (Entity tumor : ALIVE.values()) {
            // Entries removed without a leave event are skipped here but stay in the map.
            if (tumor.m_213877_()) continue;
            if (tumor.m_9236_() != level) continue;
            // Squared distance compared with squared radius avoids a square root; radius 8 allows
            // up to 64.
            if (tumor.m_20183_().m_123331_(pos) <= r2) return true;
        }
        for (Mark m : RECENT) {
            // Identity comparison relies on dimension keys being interned by the game.
            if (m.dim() != level.m_46472_()) continue;
            if (m.pos().m_123331_(pos) <= r2) return true;
        }
        return false;
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        // The static state would otherwise carry entities from a stopped server into the next one
        // in the same JVM.
        ALIVE.clear();
        RECENT.clear();
    }
}
