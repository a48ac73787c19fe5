/*
 * Turns the death of certain configured entities into a gradual collapse of nearby dome blocks.
 * The death handler scans chunk sections inside a sphere for blocks that match the dome config,
 * sorts them from the top down with random jitter, and adds a job to a shared static list. The
 * server tick handler then drains each job by a fixed batch per tick. Each removed block either
 * disappears or becomes tracked falling debris, and sounds play as it goes. Bile blocks in the
 * sphere can also be swept until a grace window after the queue empties. Both static lists are
 * cleared when the server stops.
 */
package com.example.sporetweaks;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class DomeCollapse {

    /**
     * Holds one running collapse: the packed positions still to remove, the level time when
     * removal may begin, and flags that make the start groan and the final boom each play once.
     */
    private static final class Job {
        final ServerLevel level;
        final ArrayDeque<Long> queue;
        final long startTick;
        final BlockPos center;
        final int radius;
        final int perTick;
        boolean started = false;
        boolean finishedBoom = false;
        /**
         * A value of -1 means the bile grace window has not been scheduled yet; it is set on the
         * first tick the queue is found empty.
         */
        long cleanupEnd = -1;
        /**
         * Sets where the periodic rumble plays; it stays at the center until the first block is
         * actually removed.
         */
        BlockPos lastRemoved;

        Job(ServerLevel level, ArrayDeque<Long> queue, long startTick,
            BlockPos center, int radius, int perTick) {
            this.level = level;
            this.queue = queue;
            this.startTick = startTick;
            this.center = center;
            this.radius = radius;
            this.perTick = perTick;
            this.lastRemoved = center;
        }
    }

    /**
     * Shared by every level. The list grows through begin and shrinks in onTick, and one level may
     * have several jobs at once.
     */
    private static final List<Job> JOBS = new ArrayList<>();

    /** True while a collapse job for this level is still running. */
    public static boolean isCollapsing(ServerLevel level) {
        // Levels are compared by reference. The result is also true while a job waits out its
        // start delay or its bile grace window.
        for (Job j : JOBS) {
            if (j.level == level) return true;
        }
        return false;
    }

    @SubscribeEvent
    public void onDeath(LivingDeathEvent e) {
        LivingEntity entity = e.getEntity();
        if (!(entity.m_9236_() instanceof ServerLevel level)) return;
        if (!TweaksConfig.DOME_ENABLED.get()) return;

        // A tumor uses the larger of the dome radius and the rebuild radius plus the longest
        // spike. For example, a dome radius of 24, a rebuild radius of 16 and spikes of 6 to 10
        // give max(24, 26) = 26.
        int base;
        if (SporeTweaks.isType(entity, TweaksConfig.PROTO_ENTITY.get())) {
            base = TweaksConfig.DOME_RADIUS.get();
        } else if (TweaksConfig.TUMOR_COLLAPSE.get()
                && SporeTweaks.isType(entity, TweaksConfig.TUMOR_ENTITY.get())) {
            base = Math.max(TweaksConfig.DOME_RADIUS.get(),
                    TweaksConfig.REBUILD_RADIUS.get() + Math.max(TweaksConfig.SPIKE_MIN_LENGTH.get(),
                            TweaksConfig.SPIKE_MAX_LENGTH.get()));
            // Cancel pending rebuilds around the dead tumor.
            HiveTumorRebuild.cancelNear(level, entity.m_20183_(), TweaksConfig.REBUILD_RADIUS.get());
        } else {
            return;
        }
        // The extra radius is added before the cap, so a base of 26 with an extra of 8 gives 34,
        // and no sum ever exceeds 192.
        int radius = Math.min(192, base + TweaksConfig.DOME_EXTRA_RADIUS.get());
        begin(level, entity.m_20183_(), radius);
    }

    private static void begin(ServerLevel level, BlockPos c, int r) {
        double jitter = TweaksConfig.DOME_JITTER.get();

        // Configured ids and namespaces copied into sets for the scan loop.
        Set<String> blocks = new HashSet<>(TweaksConfig.DOME_BLOCK_IDS.get());
        Set<String> spaces = new HashSet<>(TweaksConfig.DOME_NAMESPACES.get());
        // When any block id is configured, the namespaces are ignored entirely; only an empty id
        // list falls back to matching by namespace.
        boolean byBlock = !blocks.isEmpty();

        // Block -> matched. The Forge registry is consulted once per distinct
        // block instead of on every scanned block.
        Map<Block, Boolean> cache = new HashMap<>();
        // The cache lives only for this call, so a config change is picked up at the next death.
        Predicate<Block> dome = block -> cache.computeIfAbsent(block, b -> {
            ResourceLocation rl = ForgeRegistries.BLOCKS.getKey(b);
            // Blocks with no registry key never match.
            if (rl == null) return false;
            return byBlock ? blocks.contains(rl.toString()) : spaces.contains(rl.m_135827_());
        });

        List<Target> targets = new ArrayList<>();
        // Long math keeps the squared radius and the squared distances from overflowing int.
        long r2 = (long) r * r;

        // An arithmetic shift by 4 floors negative coordinates too, so x = -1 maps to chunk -1
        // rather than 0.
        int cxMin = (c.m_123341_() - r) >> 4, cxMax = (c.m_123341_() + r) >> 4;
        int czMin = (c.m_123343_() - r) >> 4, czMax = (c.m_123343_() + r) >> 4;

        for (int cx = cxMin; cx <= cxMax; cx++) {
            for (int cz = czMin; cz <= czMax; cz++) {
                LevelChunk chunk = level.m_7726_().m_7131_(cx, cz);
                // A null chunk is skipped, and none of its blocks are queued.
                if (chunk == null) continue;

                LevelChunkSection[] sections = chunk.m_7103_();
                for (int si = 0; si < sections.length; si++) {
                    LevelChunkSection section = sections[si];
                    if (section.m_188008_()) continue;
                    // Skip sections whose palette holds no dome block.
                    if (!section.m_63002_(state -> dome.test(state.m_60734_()))) continue;

                    // The section index is offset by the chunk's minimum section. For example, a
                    // minimum of -4 with si 5 gives section 1, so baseY is 16.
                    int sectionY = chunk.m_151560_() + si;
                    int baseY = sectionY << 4;
                    // Sections lying wholly above or below the sphere's vertical span are skipped
                    // before the per-block loop.
                    if (baseY + 15 < c.m_123342_() - r || baseY > c.m_123342_() + r) continue;

                    for (int lx = 0; lx < 16; lx++) {
                        for (int lz = 0; lz < 16; lz++) {
                            for (int ly = 0; ly < 16; ly++) {
                                BlockState st = section.m_62982_(lx, ly, lz);
                                if (st.m_60795_() || !dome.test(st.m_60734_())) continue;
                                int x = (cx << 4) + lx, y = baseY + ly, z = (cz << 4) + lz;
                                long dx = x - c.m_123341_(), dy = y - c.m_123342_(), dz = z - c.m_123343_();
                                if (dx * dx + dy * dy + dz * dz <= r2) {
                                    // The sort key is y plus a random amount scaled by jitter, so
                                    // blocks at nearby heights interleave. With a jitter of 0, the
                                    // order is purely by height.
                                    targets.add(new Target(BlockPos.m_121882_(x, y, z),
                                            y + level.f_46441_.m_188500_() * jitter));
                                }
                            }
                        }
                    }
                }
            }
        }

        // An empty scan still creates a job, which plays its sounds, sweeps bile if enabled, and
        // then ends.
        if (targets.isEmpty()) {
            SporeTweaks.LOGGER.warn("[SporeTweaks] Collapse started but no dome blocks matched near {} - check dome config.", c);
        }

        // Top blocks first.
        targets.sort(Comparator.comparingDouble((Target t) -> t.order).reversed());

        ArrayDeque<Long> queue = new ArrayDeque<>(Math.max(16, targets.size()));
        for (Target t : targets) queue.add(t.pos);

        // The rate is the larger of the configured rate and the rate needed to finish within the
        // maximum seconds at 20 ticks each. For example, 12000 targets over 20 seconds need
        // ceil(12000 / 400) = 30, which beats a configured 10. With 0 seconds and any targets, the
        // quotient is infinite and casts to Integer.MAX_VALUE, so the whole queue drains in one
        // tick.
        int perTick = Math.max(TweaksConfig.DOME_BLOCKS_PER_TICK.get(),
                (int) Math.ceil(targets.size() / (TweaksConfig.DOME_MAX_SECONDS.get() * 20.0)));

        JOBS.add(new Job(level, queue,
                level.m_46467_() + TweaksConfig.DOME_START_DELAY_TICKS.get(),
                c, r, perTick));

        SporeTweaks.LOGGER.info("[SporeTweaks] Dome collapse started: {} blocks, radius {}, {} per tick.",
                queue.size(), r, perTick);
    }

    @SubscribeEvent
    public void onTick(TickEvent.ServerTickEvent e) {
        // Acting only in the END phase keeps this to one pass per server tick.
        if (e.phase != TickEvent.Phase.END) return;

        // Debris is ticked before the empty-jobs return, so it still expires after every job has
        // ended.
        tickDebris();
        if (JOBS.isEmpty()) return;

        boolean bile = TweaksConfig.BILE_CLEANUP.get();
        // The bile set and the debris palette are resolved once per tick and shared by all jobs.
        Set<Block> biles = bile ? resolveBiles() : Set.of();
        boolean debrisOn = TweaksConfig.DEBRIS_ENABLED.get();
        List<BlockState> palette = debrisOn ? resolveDebrisStates() : List.of();
        double debrisChance = TweaksConfig.DEBRIS_CHANCE.get();
        int debrisCap = TweaksConfig.DEBRIS_MAX.get();
        int debrisMinHeight = TweaksConfig.DEBRIS_MIN_HEIGHT.get();

        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();

        Iterator<Job> it = JOBS.iterator();
        while (it.hasNext()) {
            Job j = it.next();
            // Each job reads its own level's time, so start delays and intervals follow that
            // level.
            long now = j.level.m_46467_();
            if (now < j.startTick) continue;

            if (!j.started) {
                j.started = true;
                Sfx.groan(j.level, j.center);
            }

            // Remove up to perTick queued blocks this tick.
            for (int i = 0; i < j.perTick && !j.queue.isEmpty(); i++) {
                mp.m_122188_(j.queue.poll());
                // A position that fails this check is dropped, because poll already removed it; it
                // is never retried.
                if (!j.level.m_46805_(mp)) continue;

                BlockState state = j.level.m_8055_(mp);
                // Positions whose current state passes this check are dropped with no sound and no
                // debris.
                if (state.m_60795_()) continue;
                j.lastRemoved = mp.m_7949_();

                // Some blocks become capped falling debris instead of vanishing.
                boolean fall = debrisOn
                        && DEBRIS.size() < debrisCap
                        && mp.m_123342_() - j.center.m_123342_() >= debrisMinHeight
                        && j.level.f_46441_.m_188500_() < debrisChance;

                if (fall) {
                    // An empty palette makes the debris look like the block being removed.
                    BlockState look = palette.isEmpty() ? state
                            : palette.get(j.level.f_46441_.m_188503_(palette.size()));
                    spawnDebris(j.level, mp.m_7949_(), look);
                } else {
                    // Crumble sound for about one in five removed blocks.
                    if (j.level.f_46441_.m_188503_(5) == 0) Sfx.crumble(j.level, mp, state);
                    j.level.m_7731_(mp, Blocks.f_50016_.m_49966_(), 3);
                }
            }

            // Keep a rumble going while the dome falls.
            if (!j.queue.isEmpty() && now % 10 == 0) {
                Sfx.rumble(j.level, j.lastRemoved, 2.0f, 0.45f + j.level.f_46441_.m_188501_() * 0.15f);
            }

            // Periodically sweep bile blocks around the collapse.
            if (bile && !biles.isEmpty()
                    && now % TweaksConfig.BILE_SCAN_INTERVAL.get() == 0) {
                removeBile(j.level, j.center,
                        Math.max(TweaksConfig.BILE_SCAN_RADIUS.get(), j.radius), biles);
            }

            // For example, a queue that empties at time 1000 with a grace of 100 is removed at
            // 1100, and sweeps keep running on interval ticks in between. Without bile cleanup,
            // the job leaves on the same tick it empties.
            if (j.queue.isEmpty()) {
                if (!j.finishedBoom) {
                    j.finishedBoom = true;
                    Sfx.rumble(j.level, j.center, 4.0f, 0.35f);
                }

                // Keep sweeping bile for a grace window after the last block falls.
                if (!bile) { it.remove(); continue; }
                if (j.cleanupEnd < 0) j.cleanupEnd = now + TweaksConfig.BILE_GRACE_TICKS.get();
                if (now >= j.cleanupEnd) { it.remove(); }
            }
        }
    }

    // Debris entities spawned by collapses, tracked so they can be cleaned up.

    private static final List<FallingBlockEntity> DEBRIS = new ArrayList<>();

    private static void spawnDebris(ServerLevel level, BlockPos pos, BlockState look) {
        FallingBlockEntity fb = FallingBlockEntity.m_201971_(level, pos, look);
        fb.m_272001_();
        float damage = TweaksConfig.DEBRIS_DAMAGE.get().floatValue();
        // Damage is set only when positive, so a value of 0 or less leaves the entity's defaults.
        if (damage > 0f) fb.m_149656_(damage, 40);
        DEBRIS.add(fb);
    }

    private static void tickDebris() {
        if (DEBRIS.isEmpty()) return;
        Iterator<FallingBlockEntity> it = DEBRIS.iterator();
        while (it.hasNext()) {
            FallingBlockEntity fb = it.next();

            // Already removed; just stop tracking it.
            if (fb.m_213877_()) { it.remove(); continue; }

            // Debris counts as done once it lands or its f_19797_ counter passes 400. It then
            // crumbles if it is in a server level, and in every case it is discarded and
            // untracked.
            if (fb.m_20096_() || fb.f_19797_ > 400) {
                // Landed or timed out.
                if (fb.m_9236_() instanceof ServerLevel level) {
                    Sfx.crumble(level, fb.m_20183_(), fb.m_31980_());
                }
                fb.m_146870_();
                it.remove();
            }
        }
    }

    /**
     * Ids that fail to parse or are not registered are skipped. An empty result makes debris fall
     * back to the removed block's own state.
     */
    private static List<BlockState> resolveDebrisStates() {
        List<BlockState> out = new ArrayList<>();
        for (String id : TweaksConfig.DEBRIS_BLOCK_IDS.get()) {
            ResourceLocation rl = ResourceLocation.m_135820_(id);
            if (rl != null && ForgeRegistries.BLOCKS.containsKey(rl)) {
                out.add(ForgeRegistries.BLOCKS.getValue(rl).m_49966_());
            }
        }
        return out;
    }

    // Bile

    private static Set<Block> resolveBiles() {
        Set<Block> out = new HashSet<>();
        for (String id : TweaksConfig.BILE_BLOCK_IDS.get()) {
            ResourceLocation rl = ResourceLocation.m_135820_(id);
            if (rl != null && ForgeRegistries.BLOCKS.containsKey(rl)) {
                out.add(ForgeRegistries.BLOCKS.getValue(rl));
            }
        }
        return out;
    }

    /**
     * Walks the same chunk, section and sphere bounds as begin, but matches against the given set
     * and removes each match at once instead of queuing it.
     */
    private static void removeBile(ServerLevel level, BlockPos c, int r, Set<Block> biles) {
        long r2 = (long) r * r;
        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();

        int cxMin = (c.m_123341_() - r) >> 4, cxMax = (c.m_123341_() + r) >> 4;
        int czMin = (c.m_123343_() - r) >> 4, czMax = (c.m_123343_() + r) >> 4;

        for (int cx = cxMin; cx <= cxMax; cx++) {
            for (int cz = czMin; cz <= czMax; cz++) {
                LevelChunk chunk = level.m_7726_().m_7131_(cx, cz);
                if (chunk == null) continue;

                LevelChunkSection[] sections = chunk.m_7103_();
                for (int si = 0; si < sections.length; si++) {
                    LevelChunkSection section = sections[si];
                    if (section.m_188008_()) continue;
                    if (!section.m_63002_(s -> biles.contains(s.m_60734_()))) continue;

                    int baseY = (chunk.m_151560_() + si) << 4;
                    if (baseY + 15 < c.m_123342_() - r || baseY > c.m_123342_() + r) continue;

                    for (int lx = 0; lx < 16; lx++)
                        for (int lz = 0; lz < 16; lz++)
                            for (int ly = 0; ly < 16; ly++) {
                                BlockState st = section.m_62982_(lx, ly, lz);
                                if (!biles.contains(st.m_60734_())) continue;
                                int x = (cx << 4) + lx, y = baseY + ly, z = (cz << 4) + lz;
                                long dx = x - c.m_123341_(), dy = y - c.m_123342_(), dz = z - c.m_123343_();
                                if (dx * dx + dy * dy + dz * dz <= r2) {
                                    mp.m_122178_(x, y, z);
                                    level.m_7731_(mp, Blocks.f_50016_.m_49966_(), 3);
                                }
                            }
                }
            }
        }
    }

    /**
     * Pairs a packed position with its jittered height key, used only to sort the queue in begin.
     */
    private static final class Target {
        final long pos;
        final double order;
        Target(long pos, double order) { this.pos = pos; this.order = order; }
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent e) {
        // Pending jobs are dropped without finishing, and debris simply stops being tracked;
        // nothing here discards the entities.
        JOBS.clear();
        DEBRIS.clear();
    }
}
