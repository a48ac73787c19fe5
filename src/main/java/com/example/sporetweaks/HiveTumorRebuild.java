/*
 * Schedules and then gradually places a block dome around each newly spawned tumor entity. onJoin
 * records a Build in the shared static BUILDS list with a delayed start tick. Once that tick
 * passes and no collapse is running, onTick plans every placement at once with plan() and drains
 * that queue a fixed number of positions per server tick. The shell is queued first, roughly
 * bottom-up, followed by cone-shaped spikes interleaved layer by layer. cancelNear and server stop
 * drop entries from the same list.
 */
package com.example.sporetweaks;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Rebuilds the dome when a Hive Tumor newly spawns in a level. Construction is
 * spread over ticks: a dome shell grows from the bottom up, after which randomly
 * oriented "nerve spikes" grow outwards and inwards.
 */
public class HiveTumorRebuild {

    /**
     * One queued block: the packed position, and whether it takes a spike state or a shell state.
     */
    private record Placement(long pos, boolean spike){}
    /**
     * Shell position paired with a sort key (its y plus random jitter) that sets its placement
     * order.
     */
    private record ShellPos(long pos, double order){}

    /**
     * Per-dome state; queue stays null while the build waits for its start tick or for a running
     * collapse. The shells and spikes lists are filled at the same moment the queue is planned.
     */
    private static final class Build {
        final ServerLevel level;
        final BlockPos center;
        final long startTick;
        /** Null until the build starts, then the queue of placements. */
        ArrayDeque<Placement> queue = null;
        List<BlockState> shells;
        List<BlockState> spikes;

        Build(ServerLevel level, BlockPos center, long startTick) {
            this.level = level;
            this.center = center;
            this.startTick = startTick;
        }
    }

    /**
     * Shared by the event handlers and cancelNear; onTick removes finished builds through its
     * iterator while the other methods add, remove or clear entries.
     */
    private static final List<Build> BUILDS = new ArrayList<>();

    /**
     * Cancels pending or running dome rebuilds whose center lies within the given
     * radius of the position.
     */
    public static void cancelNear(ServerLevel level, BlockPos pos, double radius) {
        // The squared distance is compared with the squared radius, so no square root is needed;
        // cancelling a running build also drops the rest of its queue.
        BUILDS.removeIf(b -> b.level == level && b.center.m_123331_(pos) < radius * radius);
    }

    @SubscribeEvent
    public void onJoin(EntityJoinLevelEvent event) {
        // Entities loaded from saved chunks are ignored, so only fresh spawns trigger a rebuild.
        if (event.loadedFromDisk()) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!TweaksConfig.REBUILD_ENABLED.get()) return;
        Entity entity = event.getEntity();
        if (!SporeTweaks.isType(entity, TweaksConfig.TUMOR_ENTITY.get())) return;

        BlockPos center = entity.m_20183_();
        double radius = TweaksConfig.REBUILD_RADIUS.get();
        // A spawn within REBUILD_RADIUS of a build already in this level is ignored, so one dome
        // gets one build.
        for (Build b : BUILDS) {
            if (b.level == level && b.center.m_123331_(center) < radius * radius) return;
        }
        // The start tick is measured on this level's clock plus the configured delay.
        BUILDS.add(new Build(level, center,
                level.m_46467_() + TweaksConfig.REBUILD_START_DELAY_TICKS.get()));
        SporeTweaks.LOGGER.info("[SporeTweaks] Hive Tumor spawned at {}; dome rebuild scheduled.", center);
    }

    @SubscribeEvent
    public void onTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so each build advances once per server tick.
        if (event.phase != TickEvent.Phase.END || BUILDS.isEmpty()) return;

        // The budget applies to each build on its own, so two active domes place up to twice this
        // many blocks per tick.
        int perTick = TweaksConfig.REBUILD_BLOCKS_PER_TICK.get();
        BlockPos.MutableBlockPos mut = new BlockPos.MutableBlockPos();

        Iterator<Build> it = BUILDS.iterator();
        while (it.hasNext()) {
            Build build = it.next();
            if (build.level.m_46467_() < build.startTick) continue;

            if (build.queue == null) {
                // Wait for a running collapse to end
                if (DomeCollapse.isCollapsing(build.level)) continue;
                // Block lists are resolved at start time rather than at spawn time, so config
                // edits made during the delay still take effect.
                build.shells = resolveList(TweaksConfig.REBUILD_SHELL_BLOCKS.get(), Blocks.f_50730_);
                build.spikes = resolveList(TweaksConfig.REBUILD_SPIKE_BLOCKS.get(), Blocks.f_50723_);
                build.queue = plan(build.level, build.center);
                build.level.m_5594_(null, build.center, SoundEvents.f_215781_, SoundSource.HOSTILE, 4.0F, 0.6F);
                SporeTweaks.LOGGER.info("[SporeTweaks] Dome rebuild started: {} placements.", build.queue.size());
            }

            // Skipped positions still use up the budget and are never retried; once polled, they
            // are gone.
            for (int i = 0; i < perTick && !build.queue.isEmpty(); i++) {
                Placement p = build.queue.poll();
                mut.m_122188_(p.pos());
                // Positions that fail the level's m_46805_ check are dropped rather than
                // re-queued.
                if (!build.level.m_46805_(mut)) continue;
                // Only fill air or replaceable blocks – never destroy terrain/buildings.
                BlockState existing = build.level.m_8055_(mut);
                boolean replaceable = existing.m_60795_() || existing.m_247087_();
                if (!replaceable) continue;
                // Because pick depends only on the position, each position always maps to the same
                // state from a given list.
                BlockState chosen = pick(p.spike() ? build.spikes : build.shells, p.pos());
                build.level.m_7731_(mut, chosen, 3);
                // A one-in-eight random chance sends level event 2001 for the placed state.
                if (build.level.f_46441_.m_188503_(8) == 0) {
                    build.level.m_46796_(2001, mut, Block.m_49956_(chosen));
                }
            }
            // A build whose queue empties is removed at once, even if some of its positions were
            // skipped.
            if (build.queue.isEmpty()) it.remove();
        }
    }

    /**
     * Each id is parsed, and an id that does not parse or is not registered is logged and skipped.
     * If none survive, the fallback block's state is used, so the returned list is never empty.
     */
    private static List<BlockState> resolveList(List<? extends String> ids, Block fallback) {
        List<BlockState> out = new ArrayList<>();
        for (String id : ids) {
            ResourceLocation rl = ResourceLocation.m_135820_(id);
            if (rl != null && ForgeRegistries.BLOCKS.containsKey(rl)) {
                out.add(ForgeRegistries.BLOCKS.getValue(rl).m_49966_());
            } else {
                SporeTweaks.LOGGER.warn("[SporeTweaks] Block ID '{}' does not exist; skipping it.", id);
            }
        }
        if (out.isEmpty()) {
            SporeTweaks.LOGGER.warn("[SporeTweaks] No valid blocks configured for the rebuild; using {}.", fallback);
            out.add(fallback.m_49966_());
        }
        return out;
    }

    /** Deterministic per-position choice (in 2x2x2 cells). */
    private static BlockState pick(List<BlockState> states, long packedPos) {
        // A single state needs no hashing.
        if (states.size() == 1) return states.get(0);
        // Arithmetic shifts floor toward negative infinity, so x = 4 and 5 both give cell 2, and x
        // = -4 and -3 both give -2. Each 2x2x2 cell therefore gets one state.
        int x = BlockPos.m_121983_(packedPos) >> 1;
        int y = BlockPos.m_122008_(packedPos) >> 1;
        int z = BlockPos.m_122015_(packedPos) >> 1;
        // The three cell coordinates are mixed into one int; overflow wraps silently in Java,
        // which is harmless for hashing.
        int h = x * 73856093 ^ y * 19349663 ^ z * 83492791;
        h ^= h >>> 13;
        h *= 0x5bd1e995;
        h ^= h >>> 15;
        // floorMod keeps the index in 0..size-1 even when h is negative.
        return states.get(Math.floorMod(h, states.size()));
    }

    // ------------------------------------------------------------------ Plan

    private static ArrayDeque<Placement> plan(ServerLevel level, BlockPos center) {
        RandomSource rnd = level.f_46441_;
        int radius = TweaksConfig.REBUILD_RADIUS.get();
        // The thickness is capped at radius - 1, so the inner radius is at least 1 and the hollow
        // interior is never empty.
        int thickness = Math.min(TweaksConfig.REBUILD_THICKNESS.get(), radius - 1);

        Set<Long> claimed = new HashSet<>();
        ArrayDeque<Placement> queue = new ArrayDeque<>();

        // 1) The dome shell, bottom-up with little bit of jitter.
        List<ShellPos> shell = new ArrayList<>();
        // Squared radii are held as longs, so the cube scan below needs no square roots.
        long rOut = (long) radius * radius;
        long rIn = (long) (radius - thickness) * (radius - thickness);
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dy = -radius; dy <= radius; dy++) {
                    long d2 = (long) dx * dx + (long) dz * dz + (long) dy * dy;
                    // The test keeps a hollow shell; with radius 10 and thickness 3, rIn = 49, so
                    // offsets with 49 < d2 <= 100 pass.
                    if (d2 > rOut || d2 <= rIn) continue;
                    int y = center.m_123342_() + dy;
                    // Positions outside the level's vertical build range are left out.
                    if (y < level.m_141937_() || y >= level.m_151558_()) continue;
                    long packed = BlockPos.m_121882_(center.m_123341_() + dx, y, center.m_123343_() + dz);
                    // The jitter is in [0, 4), so a block at y = 64 gets a key in [64, 68) and can
                    // come after one at y = 67 (key [67, 71)). Rows up to four apart mix together.
                    shell.add(new ShellPos(packed, y + rnd.m_188500_() * 4.0));
                }
            }
        }
        // Shell positions are claimed before any spike is built, so spikes never overwrite the
        // shell plan.
        shell.sort(Comparator.comparingDouble(ShellPos::order));
        for (ShellPos sp : shell) {
            claimed.add(sp.pos());
            queue.add(new Placement(sp.pos(), false));
        }

        // 2) Planning of the nerve spikes.
        int minLen = TweaksConfig.SPIKE_MIN_LENGTH.get();
        // maxLen is clamped to at least minLen, so the nextInt bound below is at least 1; with 4
        // and 10, lengths run from 4 to 10.
        int maxLen = Math.max(minLen, TweaksConfig.SPIKE_MAX_LENGTH.get());
        double baseR = TweaksConfig.SPIKE_BASE_RADIUS.get();
        double cx = center.m_123341_() + 0.5, cy = center.m_123342_() + 0.5, cz = center.m_123343_() + 0.5;

        List<List<List<Long>>> spikeLayers = new ArrayList<>();

        // 2a) Outer spikes
        for (int s = 0; s < TweaksConfig.OUTER_SPIKES.get(); s++) {
            // The minimum y of -0.15 lets outer spikes point slightly below horizontal.
            double[] dir = randomDir(rnd, -0.15);
            // Outer spikes start in the middle of the shell wall, at radius - thickness/2 along
            // the direction.
            double dist = radius - thickness * 0.5;
            int len = minLen + rnd.m_188503_(maxLen - minLen + 1);
            spikeLayers.add(buildSpike(level, cx + dir[0] * dist, cy + dir[1] * dist, cz + dir[2] * dist,
                    dir[0], dir[1], dir[2], len, baseR, claimed));
        }

        // 2b) Inner spikes (pointing inwards and down)
        for (int s = 0; s < TweaksConfig.INNER_SPIKES.get(); s++) {
            // Inner spike bases lie on the upper part of the inner wall (y >= 0.3); the growth
            // vector is reversed and pulled down by 0.8, then renormalized.
            double[] dir = randomDir(rnd, 0.3);
            double dist = radius - thickness;
            double sx = cx + dir[0] * dist, sy = cy + dir[1] * dist, sz = cz + dir[2] * dist;
            double vx = -dir[0], vy = -dir[1] - 0.8, vz = -dir[2];
            double norm = Math.sqrt(vx * vx + vy * vy + vz * vz);
            vx /= norm;
            vy /= norm;
            vz /= norm;
            // Inner spikes are about half as long, with at least 4 steps before shortening.
            int len = Math.max(4, (minLen + rnd.m_188503_(maxLen - minLen + 1)) / 2);
            // Shorten if the tip would get too close to the center
            double limit = radius * 0.4;
            // The tip is shortened one step at a time while it lies within 0.4 * radius of the
            // center, but never below 3 steps.
            while (len > 3) {
                double ex = sx + vx * len - cx, ey = sy + vy * len - cy, ez = sz + vz * len - cz;
                if (ex * ex + ey * ey + ez * ez < limit * limit) len--;
                else break;
            }
            spikeLayers.add(buildSpike(level, sx, sy, sz, vx, vy, vz, len, baseR * 0.6, claimed));
        }

        // Enqueue spikes layer by layer to create an "outgrowth" effect
        int maxLayers = 0;
        // The outer loop runs over steps and the inner one over spikes, so every spike gains one
        // layer before any gains the next. All spikes therefore grow side by side.
        for (List<List<Long>> sl : spikeLayers) maxLayers = Math.max(maxLayers, sl.size());
        for (int step = 0; step < maxLayers; step++) {
            for (List<List<Long>> sl : spikeLayers) {
                if (step >= sl.size()) continue;
                for (long packed : sl.get(step)) queue.add(new Placement(packed, true));
            }
        }
        return queue;
    }

    /**
     * Rasterizes a conical spike into grown layers; already claimed positions
     * (dome shell, previous spikes) are skipped.
     */
    private static List<List<Long>> buildSpike(ServerLevel level, double bx, double by, double bz,
                                               double dx, double dy, double dz, int length, double baseR,
                                               Set<Long> claimed) {
        List<List<Long>> layers = new ArrayList<>();
        // Padding is ceil(baseR) + 1, which covers the sphere radius plus the offset from flooring
        // the step center.
        int pad = (int) Math.ceil(baseR) + 1;
        for (int step = 0; step <= length; step++) {
            // The radius tapers linearly from baseR to a floor of 0.6; with baseR 2 and length 4,
            // step 2 gives 1.0 and step 4 gives 0.6.
            double r = Math.max(0.6, baseR * (1.0 - (double) step / length));
            double scx = bx + dx * step, scy = by + dy * step, scz = bz + dz * step;
            int ix = (int) Math.floor(scx), iy = (int) Math.floor(scy), iz = (int) Math.floor(scz);
            List<Long> layer = new ArrayList<>();
            for (int ox = -pad; ox <= pad; ox++) {
                for (int oy = -pad; oy <= pad; oy++) {
                    for (int oz = -pad; oz <= pad; oz++) {
                        int x = ix + ox, y = iy + oy, z = iz + oz;
                        if (y < level.m_141937_() || y >= level.m_151558_()) continue;
                        double ex = x + 0.5 - scx, ey = y + 0.5 - scy, ez = z + 0.5 - scz;
                        if (ex * ex + ey * ey + ez * ez > r * r) continue;
                        long packed = BlockPos.m_121882_(x, y, z);
                        // claimed.add is true only for unseen positions, so the shell and earlier
                        // spikes take priority.
                        if (claimed.add(packed)) layer.add(packed);
                    }
                }
            }
            // Empty layers are still added, so list index matches step and lines up with the other
            // spikes when interleaving.
            layers.add(layer);
        }
        return layers;
    }

    /** Random direction with y >= minY (rejection sampling, falls back to straight up). */
    private static double[] randomDir(RandomSource rnd, double minY) {
        for (int attempt = 0; attempt < 30; attempt++) {
            // Three Gaussian samples, normalized, give a direction spread evenly over the sphere;
            // the check on y then rejects directions that point too low.
            double x = rnd.m_188583_(), y = rnd.m_188583_(), z = rnd.m_188583_();
            double len = Math.sqrt(x * x + y * y + z * z);
            if (len < 1.0E-6) continue;
            x /= len;
            y /= len;
            z /= len;
            if (y >= minY) return new double[]{x, y, z};
        }
        // Used after 30 rejected samples.
        return new double[]{0.0D, 1.0D, 0.0D};
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        // Pending and running builds do not survive a server stop, and any queued blocks left
        // unplaced stay unplaced.
        BUILDS.clear();
    }
}
