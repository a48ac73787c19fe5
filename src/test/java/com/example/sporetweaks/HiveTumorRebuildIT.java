/*
 * Summons Hive Tumors and reads back what their rebuild places, counting the three block ids it
 * uses and scanning positions around the tumor. The tests pin the build's first tick, its
 * bottom-up order and shape, its fallback blocks, which tumors schedule a build, and how a running
 * collapse holds it back.
 */
package com.example.sporetweaks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Job 12: the Hive Tumor's dome rebuild. */
class HiveTumorRebuildIT extends Host {

    private static final List<String> SPORE = List.of("spore:biomass_block", "spore:calcified_biomass_block", "spore:rooted_biomass");

    /**
     * Sums the three counts, each from its own "blocks" call.
     */
    private int placed() { return SPORE.stream().mapToInt(this::count).sum(); }

    @Test
    void freshTumorGrowsASpikedDomeBottomUpOverAirOnly() {
        // A stone and a grass block, each 39 blocks from the tumor, probe what the build
        // overwrites.
        run("fill 0 64 39 0 64 39 minecraft:stone", "fill 39 64 0 39 64 0 minecraft:grass", "summon spore:hivetumor 0 64 0", "tick 59");
        assertEquals("minecraft:grass 1\nminecraft:stone 1", run("blocks"));
        run("tick 1");
        // The first build tick, 60 ticks after the summon, places 120 blocks.
        assertEquals(120, placed());
        int shell = 0, maxY = 0;
        for (int x = -40; x <= 40; x++) {
            for (int y = 24; y <= 104; y++) {
                for (int z = -40; z <= 40; z++) {
                    int d2 = x * x + (y - 64) * (y - 64) + z * z;
                    // Counts the cells of a shell with radius above 38 and at most 40, the
                    // baseline the spike check below is compared against.
                    if (d2 > 38 * 38 && d2 <= 40 * 40) shell++;
                    if (SPORE.contains(block(x, y, z))) maxY = Math.max(maxY, y);
                }
            }
        }
        // After one build tick nothing reaches y 30, near the sphere's bottom at y 24.
        assertTrue(maxY < 30, "first placements reach y " + maxY);
        run("tick 400");
        assertEquals("minecraft:stone", block(0, 64, 39));
        // The stone survived, while the grass at the same distance was replaced.
        assertTrue(SPORE.contains(block(39, 64, 0)));
        assertTrue(placed() > shell + 1000, "spikes beyond the " + shell + " shell blocks: " + placed());
        // Mixed in 2x2x2 clumps: both blocks of a cell's x pair are alike.
        for (int x = -64; x <= 64; x++) {
            for (int y = 0; y <= 128; y++) {
                // x ^ 1 pairs each even x with the next odd one, negatives included: -2 with -1.
                String a = block(x, y, 3), b = block(x ^ 1, y, 3);
                if (SPORE.contains(a) && SPORE.contains(b)) assertEquals(a, b, x + " " + y);
            }
        }
    }

    @Test
    void unknownIdsAreSkippedForBlackstoneAndCryingObsidian() {
        set(TweaksConfig.REBUILD_RADIUS, 8);
        set(TweaksConfig.REBUILD_THICKNESS, 1);
        set(TweaksConfig.REBUILD_SHELL_BLOCKS, List.of("nomod:shell"));
        set(TweaksConfig.REBUILD_SPIKE_BLOCKS, List.of("nomod:spike"));
        String log = log(() -> run("summon spore:hivetumor 0 64 0", "tick 200"));
        assertTrue(log.contains("Block ID 'nomod:shell' does not exist") && log.contains("Block ID 'nomod:spike' does not exist"));
        String[] blocks = run("blocks").split("\n");
        assertEquals(2, blocks.length);
        assertTrue(blocks[0].startsWith("minecraft:blackstone ") && blocks[1].startsWith("minecraft:crying_obsidian "));
    }

    @Test
    void onlyFreshTumorsAwayFromABuildScheduleOne() {
        String scheduled = "dome rebuild scheduled";
        run("summon spore:hivetumor 200 64 0");
        String log = log(() -> {
            restart();
            run("summon spore:hivetumor 0 64 0", "summon spore:hivetumor 39 64 0", "summon spore:hivetumor 40 64 0");
        });
        // Counts occurrences of the message in the captured log, the limit -1 keeping an
        // occurrence at the very end. Two come from the three new tumors, and the x 200 tumor,
        // brought back by the restart, adds none.
        assertEquals(2, log.split(scheduled, -1).length - 1);
        set(TweaksConfig.REBUILD_ENABLED, false);
        assertTrue(!log(() -> run("summon spore:hivetumor 300 64 0")).contains(scheduled));
    }

    @Test
    void buildWaitsForARunningCollapse() {
        set(TweaksConfig.REBUILD_RADIUS, 8);
        run("fill 100 64 0 100 64 0 spore:biomass_block");
        dies("spore:proto", 100, 64, 0);
        run("summon spore:hivetumor 0 64 0", "tick 239");
        // By tick 239 the collapse at x 100 has removed its block, and the tumor has built
        // nothing.
        assertEquals("No blocks", run("blocks"));
        run("tick 1");
        // One tick later the build has begun.
        assertTrue(placed() > 0);
    }
}
