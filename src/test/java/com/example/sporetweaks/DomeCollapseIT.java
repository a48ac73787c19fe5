/*
 * Drives collapses through console lines and direct deaths, then reads the world back through
 * Host: per-id counts from the "blocks" line, single blocks, falling-block entities, and the
 * sounds and level events the level records. Config values are set before the death they should
 * affect. Blocks are placed just inside and just outside a reach so that the reach is pinned.
 */
package com.example.sporetweaks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.FallingBlockEntity;
import org.junit.jupiter.api.Test;

/** Jobs 8-11: the dome collapse, on Proto and on tumor death, its effects and the bile cleanup. */
class DomeCollapseIT extends Host {

    /**
     * Each call reads the level's entity list again, so it sees debris that appears or lands
     * between ticks.
     */
    private List<FallingBlockEntity> debris() {
        return level().entities().stream().filter(e -> e instanceof FallingBlockEntity)
                .map(e -> (FallingBlockEntity) e).toList();
    }

    @Test
    void protoDeathTakesTheDomeDownAfterTheDelay() {
        // The hollow fill keeps only the shell of the 21 by 17 by 21 box: 7497 blocks minus the 19
        // by 15 by 19 interior of 5415 leaves the 2082 counted below. The stone sits inside, clear
        // of the walls.
        run("sporetweaks unlock", "fill -10 64 -10 10 80 10 spore:biomass_block hollow", "fill 0 70 0 0 70 0 minecraft:stone",
                "summon spore:proto 0 65 0", "kill spore:proto", "tick 39");
        // Thirty-nine ticks after the death not one block has gone, so the collapse starts no
        // earlier than tick 40.
        assertEquals(2082, count("spore:biomass_block"));
        run("tick 200");
        // The stone is all that is left: every shell block went, and the non-dome block inside
        // stayed.
        assertEquals("minecraft:stone 1", run("blocks"));
    }

    @Test
    void highestFirstInCleanLayersWithinTheRadius() {
        set(TweaksConfig.DOME_JITTER, 0.0);
        set(TweaksConfig.DOME_BLOCKS_PER_TICK, 25);
        set(TweaksConfig.DEBRIS_ENABLED, false);
        // A 5 by 4 by 5 cube of 100 blocks, plus rooted blocks 56 and 57 blocks east of the death,
        // one on each side of the reach.
        run("fill -2 64 -2 2 67 2 spore:biomass_block", "fill 56 64 0 57 64 0 spore:rooted_biomass");
        dies("spore:proto", 0, 64, 0);
        run("tick 40");
        // The first collapse tick removes exactly the 25 allowed, leaving 75.
        assertEquals(75, count("spore:biomass_block"));
        // Index i walks the 25 cells of the top layer at y 67, with x from i / 5 - 2 and z from i
        // % 5 - 2. With no jitter the whole top layer goes first.
        assertTrue(IntStream.range(0, 25).allMatch(i -> block(i / 5 - 2, 67, i % 5 - 2).equals("minecraft:air")));
        run("tick 10");
        // Ten more ticks clear the three lower layers and the block at x 56. Only the block at x
        // 57 is out of reach.
        assertEquals("spore:rooted_biomass 1", run("blocks"));
        assertEquals("spore:rooted_biomass", block(57, 64, 0));
    }

    @Test
    void collapseSpeedsUpToFinishWithinMaxSeconds() {
        set(TweaksConfig.DOME_BLOCKS_PER_TICK, 1);
        set(TweaksConfig.DOME_MAX_SECONDS, 5);
        // 20 by 5 by 20 is 2000 blocks. At one a tick they would take 2000 ticks.
        run("fill -9 64 -9 10 68 10 spore:biomass_block");
        dies("spore:proto", 0, 64, 0);
        // Ticks 40 through 139 are 100 ticks, the 5 seconds allowed, so the collapse must take
        // about 20 blocks a tick instead of the configured 1.
        run("tick 139");
        assertEquals(0, count("spore:biomass_block"));
    }

    @Test
    void blockIdsWinOverNamespaces() {
        set(TweaksConfig.DOME_BLOCK_IDS, List.of("spore:rooted_biomass"));
        // Both kinds are in the spore namespace, but only the rooted blocks are listed.
        run("fill 0 64 0 3 64 0 spore:biomass_block", "fill 0 65 0 3 65 0 spore:rooted_biomass");
        dies("spore:proto", 0, 64, 0);
        run("tick 60");
        // The four biomass blocks survive, so the id list replaces the namespace match instead of
        // adding to it.
        assertEquals("spore:biomass_block 4", run("blocks"));
    }

    @Test
    void nothingWhenOffAndAWarningWhenNothingMatches() {
        set(TweaksConfig.DOME_ENABLED, false);
        run("fill 0 64 0 3 64 0 spore:biomass_block");
        dies("spore:proto", 0, 64, 0);
        run("tick 60");
        assertEquals(4, count("spore:biomass_block"));
        set(TweaksConfig.DOME_ENABLED, true);
        set(TweaksConfig.DOME_NAMESPACES, List.of("nomod"));
        // No namespace matches, yet the collapse still starts and logs that it found nothing.
        assertTrue(log(() -> dies("spore:proto", 0, 64, 0)).contains("Collapse started but no dome blocks matched"));
        run("tick 40");
        // A total of 2 also shows that the disabled collapse above played no sound.
        assertEquals(2, level().sounds.size()); // the groan and the final boom, on the first tick
        assertEquals(4, count("spore:biomass_block"));
    }

    @Test
    void tumorDeathCollapsesTheArenaAndCancelsItsRebuild() {
        // The tumor dies straight after its summon, before any build tick. Its collapse clears x
        // 69 and 70 but not 71.
        run("fill 69 64 0 71 64 0 spore:biomass_block", "summon spore:hivetumor 0 64 0", "kill spore:hivetumor", "tick 400");
        // A single line means the tumor left no rebuilt blocks either.
        assertEquals("spore:biomass_block 1", run("blocks"));
        assertEquals("spore:biomass_block", block(71, 64, 0));
        // Spikes are spikeMinLength long when it is above spikeMaxLength; the collapse still reaches their tips.
        set(TweaksConfig.DOME_RADIUS, 8);
        set(TweaksConfig.REBUILD_RADIUS, 8);
        set(TweaksConfig.SPIKE_MIN_LENGTH, 30);
        set(TweaksConfig.SPIKE_MAX_LENGTH, 3);
        // This tumor lives 400 ticks, enough to build its spiked dome, then dies 300 blocks from
        // the kept block at x 71.
        run("summon spore:hivetumor 0 64 300", "tick 400", "kill spore:hivetumor", "tick 700");
        // Everything it built is gone, even with the dome radius at 8.
        assertEquals("spore:biomass_block 1", run("blocks"));
        set(TweaksConfig.TUMOR_COLLAPSE, false);
        // With tumorCollapse off, the same death leaves the new block at x 69.
        run("fill 69 64 0 69 64 0 spore:biomass_block", "summon spore:hivetumor 0 64 0", "kill spore:hivetumor", "tick 100");
        assertEquals("spore:biomass_block", block(69, 64, 0));
    }

    @Test
    void collapseSoundsAndParticles() {
        set(TweaksConfig.DEBRIS_ENABLED, false);
        set(TweaksConfig.SOUND_VOLUME, 0.5);
        // The 21 by 11 by 21 hollow box has 4851 blocks around a 3249-block interior, which leaves
        // 1602 shell blocks.
        run("fill -10 64 -10 10 74 10 spore:biomass_block hollow");
        dies("spore:proto", 0, 64, 0);
        run("tick 100");
        ServerLevel level = level();
        // Only the groan is played under the HOSTILE source, so this filter isolates it.
        List<ServerLevel.Sound> groans = level.sounds.stream().filter(s -> s.source() == SoundSource.HOSTILE).toList();
        assertEquals(1, groans.size());
        assertEquals("minecraft:entity.warden.emerge", groans.get(0).sound().toString());
        // 1602 blocks at 30 a tick from tick 40 to 93: a rumble at 40, 50 ... 90, then the boom
        List<Float> explosions = level.sounds.stream().filter(s -> s.sound().toString().equals("minecraft:entity.generic.explode"))
                .map(ServerLevel.Sound::volume).toList();
        // Six rumbles of equal volume, then the boom at twice that volume.
        assertEquals(List.of(1f, 1f, 1f, 1f, 1f, 1f, 2f), explosions);
        long crumbles = sounds("spore:block.biomass_block.break");
        // More than 160 and fewer than 480 break sounds: between a tenth and three tenths of the
        // 1602 blocks, since the exact number varies between runs.
        assertTrue(crumbles > 1602 / 10 && crumbles < 1602 * 3 / 10, "crumbles: " + crumbles);
        // Each crumble adds one particle level event alongside its sound, so the two counts match.
        assertEquals(crumbles, level.levelEvents.size());
        set(TweaksConfig.SOUNDS_ENABLED, false);
        int soundsBefore = level.sounds.size();
        run("fill -10 64 -10 10 74 10 spore:biomass_block hollow");
        dies("spore:proto", 0, 64, 0);
        run("tick 100");
        // With sounds off, Sfx.play returns before the level call, so no sound of any kind is
        // added.
        assertEquals(soundsBefore, level.sounds.size());
        // Particles ignore the sounds setting, so more than 100 new level events still arrive.
        assertTrue(level.levelEvents.size() > crumbles + 100);
    }

    @Test
    void debrisFallsFromHighUpCappedAndPlacesNothing() {
        set(TweaksConfig.DEBRIS_CHANCE, 1.0);
        set(TweaksConfig.DEBRIS_MAX, 2);
        set(TweaksConfig.DEBRIS_DAMAGE, 2.5);
        set(TweaksConfig.DEBRIS_BLOCK_IDS, List.of("nomod:x", "spore:rooted_biomass"));
        // An 11 by 11 stone floor of 121 blocks, under three biomass blocks six above the death
        // height.
        run("fill -5 63 -5 5 63 5 minecraft:stone", "fill -1 70 0 1 70 0 spore:biomass_block");
        dies("spore:proto", 0, 64, 0);
        run("tick 40");
        // All three blocks qualify at chance 1, but debrisMax caps the falling pieces at two.
        assertEquals(2, debris().size());
        for (FallingBlockEntity fb : debris()) {
            // nomod:x names no block, so each piece takes the one valid id.
            assertEquals("spore:rooted_biomass", fb.m_31980_().m_60734_().id.toString());
            assertEquals(2.5f, fb.fallDamagePerDistance);
            assertEquals(40, fb.fallDamageMax);
        }
        run("tick 20");
        // Twenty ticks later both pieces have landed and vanished without placing anything, and
        // the floor is unchanged.
        assertEquals(List.of(), debris());
        assertEquals("minecraft:stone 121", run("blocks"));
        // Each landing piece plays its own block's break sound.
        assertEquals(2, sounds("spore:block.rooted_biomass.break"));
        // Below debrisMinHeight nothing falls; with no valid debrisBlocks the block keeps its look.
        set(TweaksConfig.DEBRIS_BLOCK_IDS, List.of("nomod:x"));
        run("fill 0 69 0 0 70 0 spore:biomass_block");
        dies("spore:proto", 0, 64, 0);
        run("tick 40");
        // With chance 1 only one of the two blocks falls, so y 69 is below debrisMinHeight while y
        // 70 is not.
        assertEquals(1, debris().size());
        // With no valid id, the piece keeps the block it came from.
        assertEquals("spore:biomass_block", debris().get(0).m_31980_().m_60734_().id.toString());
        assertEquals("minecraft:stone 121", run("blocks"));
    }

    @Test
    void bileIsSweptDuringTheCollapseAndItsGrace() {
        // Bile 62 and 66 blocks from the death, one on each side of the sweep's reach.
        run("fill 0 64 0 0 64 0 spore:biomass_block", "fill 62 64 0 62 64 0 spore:crusted_bile",
                "fill 66 64 0 66 64 0 spore:crusted_bile");
        dies("spore:proto", 0, 64, 0);
        run("tick 40");
        assertEquals("spore:crusted_bile", block(66, 64, 0));
        // By the first collapse tick the bile at 62 is already gone.
        assertEquals(1, count("spore:crusted_bile"));
        run("fill 10 64 0 10 64 0 spore:crusted_bile", "tick 200");
        // Bile placed during the grace is swept within 200 ticks, leaving only the far block.
        assertEquals(1, count("spore:crusted_bile"));
        run("fill 10 64 0 10 64 0 spore:crusted_bile", "tick 20");
        // Bile placed after that stays, because the grace has ended.
        assertEquals("spore:crusted_bile", block(10, 64, 0));
        set(TweaksConfig.BILE_CLEANUP, false);
        run("fill 62 64 0 62 64 0 spore:crusted_bile");
        dies("spore:proto", 0, 64, 0);
        run("tick 60");
        // With bileCleanup off, the bile at 62 survives the collapse.
        assertEquals("spore:crusted_bile", block(62, 64, 0));
    }
}
