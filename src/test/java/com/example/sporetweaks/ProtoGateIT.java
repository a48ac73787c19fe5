/*
 * Drives the Proto gate through the trigger mob, Proto spawns and summons, the sporetweaks
 * commands and restarts, then checks the saved progress data, command replies and entity list. A
 * restart keeps the world, so the data and any Proto come back from disk. Blocked spawns may be
 * queued and released once the gate opens; the tests pin which spawn is kept, its spawn type and
 * when the queue is dropped.
 */
package com.example.sporetweaks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.nio.file.Files;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import org.junit.jupiter.api.Test;

/** Jobs 4-7: the countdown, the gate, the deferred spawn and the commands. */
class ProtoGateIT extends Host {

    private static final String KILL_TRIGGER = "kill legendary_monsters:obliterator";
    private static final String SUMMON_TRIGGER = "summon legendary_monsters:obliterator 0 64 0";

    /**
     * A Proto summoned through the open gate, then the gate reset and the lines run; at the restart
     * the Proto comes back from disk.
     */
    private void restartWithProto(String... lines) {
        // The reset closes the gate and restores the allowance while the Proto stays in the world,
        // so the lines run against a closed gate.
        run("sporetweaks unlock", "summon spore:proto 0 64 0", "sporetweaks reset");
        run(lines);
        restart();
    }

    @Test
    void countdownStartsOnceOpensAtTheNextCheckAndIsSaved() {
        run("tick 5", SUMMON_TRIGGER, KILL_TRIGGER);
        // A death at tick 5 plus 600 seconds of 20 ticks: 5 + 12000 = 12005.
        assertEquals(12005, data().unlockAtTick);
        run("tick 100", SUMMON_TRIGGER, KILL_TRIGGER);
        // A second trigger death leaves the countdown where it was.
        assertEquals(12005, data().unlockAtTick);
        run("tick 11914");
        // At tick 12019 the gate is still closed although 12005 has passed. It opens at tick
        // 12020.
        assertFalse(data().unlocked);
        run("tick 1");
        assertTrue(data().unlocked);
        restart();
        // The open state is read back from disk.
        assertTrue(run("sporetweaks status").startsWith("Proto gate: OPEN"));
    }

    @Test
    void missingUnlockAtReadsAsNoCountdown() throws Exception {
        server.stop();
        Files.writeString(DIR.resolve(world + "/data/sporetweaks_progress.toml"), "unlocked = false\n");
        server = start(world);
        run(SUMMON_TRIGGER, KILL_TRIGGER);
        // The trigger still starts the full 600-second countdown, so the missing value counts as
        // no countdown.
        assertTrue(run("sporetweaks status").contains("opens in 600s"));
    }

    @Test
    void closedGateCancelsNaturalAndSummonedProtos() {
        // Both a natural spawn and a summon are refused while the gate is closed.
        assertEquals("Spawn of spore:proto cancelled", run("spawn spore:proto 100 64 100"));
        assertEquals("Spawn of spore:proto cancelled", run("summon spore:proto 100 64 100"));
        assertEquals("No entities", run("entities"));
    }

    @Test
    void protoNearALivingOrJustGoneTumorIsAllowed() {
        set(TweaksConfig.SINGLE_PROTO, false);
        run("summon spore:hivetumor 0 64 0");
        // A living tumor lets a Proto through 64 blocks away but not 65.
        assertTrue(run("spawn spore:proto 64 64 0").startsWith("Added"));
        assertTrue(run("spawn spore:proto 65 64 0").endsWith("cancelled"));
        run("kill spore:hivetumor", "tick 200");
        // For 200 ticks after its death the tumor still counts; one tick later it does not.
        assertTrue(run("summon spore:proto 10 64 0").startsWith("Added"));
        run("tick 1");
        assertTrue(run("summon spore:proto 10 64 0").endsWith("cancelled"));
        // An unloaded tumor is only forgotten, not remembered as gone.
        run("summon spore:hivetumor 0 64 0");
        level().entities().stream().filter(e -> SporeTweaks.isType(e, "spore:hivetumor"))
                .forEach(e -> e.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK));
        // A tumor removed by unloading gives no such window.
        assertTrue(run("summon spore:proto 10 64 0").endsWith("cancelled"));
    }

    @Test
    void openGateAllowsOneProtoThenDiscardsDuplicates() {
        run("sporetweaks unlock");
        assertTrue(run("spawn spore:proto 0 64 0").startsWith("Added"));
        assertTrue(data().protoSpawned);
        // The duplicate is refused and, since the gate is open, not queued.
        assertTrue(run("summon spore:proto 50 64 0").endsWith("cancelled"));
        assertFalse(data().hasPending);
    }

    @Test
    void protoFromDiskIsNeverBlockedAndCountsAsSpawned() {
        restartWithProto();
        // The Proto saved before the restart comes back despite the closed gate.
        assertEquals("spore:proto at 0 64 0", run("entities"));
        assertTrue(data().protoSpawned);
        assertTrue(run("spawn spore:proto 0 64 200").endsWith("cancelled"));
        assertFalse(data().hasPending);
    }

    @Test
    void gateOffLetsProtosThroughAndIgnoresTheTrigger() {
        set(TweaksConfig.GATE_ENABLED, false);
        run(SUMMON_TRIGGER, KILL_TRIGGER);
        // With the gate off, the trigger death starts no countdown (-1).
        assertEquals(-1, data().unlockAtTick);
        assertTrue(run("spawn spore:proto 0 64 0").startsWith("Added"));
    }

    @Test
    void firstBlockedSpawnIsQueuedAndSpawnedThereOnceOpen() {
        // Both spawns are blocked, and only the first one's place is kept.
        run("spawn spore:proto 100 64 100", "spawn spore:proto 10 64 10");
        assertTrue(run("sporetweaks status").endsWith("A Proto spawn is queued."));
        run("sporetweaks unlock", "tick 20");
        // Twenty ticks after the unlock, the queued Proto appears at the first spot with the
        // NATURAL type.
        assertEquals("spore:proto at 100 64 100, spawn type NATURAL", run("entities"));
        assertTrue(data().protoSpawned);
        assertFalse(data().hasPending);
    }

    private String queueAndRelease(String line) {
        // The reset and kill leave no Proto and a fresh allowance before the blocked line is
        // queued.
        run("sporetweaks reset", "kill spore:proto", line, "sporetweaks unlock", "tick 20");
        return run("entities");
    }

    @Test
    void queuedProtoGetsItsSpawnTypeOrIsRestored() {
        set(TweaksConfig.DEFERRED_SPAWN_TYPE, "event");
        // The configured type replaces the blocked spawn's own.
        assertEquals("spore:proto at 1 64 1, spawn type EVENT", queueAndRelease("summon spore:proto 1 64 1"));
        set(TweaksConfig.DEFERRED_SPAWN_TYPE, "bogus");
        // An unknown type name falls back to NATURAL.
        assertEquals("spore:proto at 1 64 1, spawn type NATURAL", queueAndRelease("summon spore:proto 1 64 1"));
        set(TweaksConfig.DEFERRED_FINALIZE, false);
        // With finalizing off, a queued summon shows no type, while a queued natural spawn still
        // shows NATURAL.
        assertEquals("spore:proto at 1 64 1", queueAndRelease("summon spore:proto 1 64 1"));
        assertEquals("spore:proto at 1 64 1, spawn type NATURAL", queueAndRelease("spawn spore:proto 1 64 1"));
    }

    @Test
    void queuedSpawnWaitsForItsChunk() {
        Mob proto = (Mob) create("spore:proto", 5000, 64, 5000);
        // Posts the spawn event directly for a Proto far out at 5000, with SPAWNER as its type.
        MinecraftForge.EVENT_BUS.post(new MobSpawnEvent.FinalizeSpawn(proto, level(), 5000, 64, 5000, MobSpawnType.SPAWNER));
        run("sporetweaks unlock", "tick 40");
        // Forty ticks after the unlock it is still queued.
        assertTrue(data().hasPending);
        run("fill 5000 60 5000 5000 60 5000 minecraft:stone", "tick 20");
        // Once a block is set near its spot, the Proto appears there with the type of its blocked
        // event.
        assertEquals("spore:proto at 5000 64 5000, spawn type SPAWNER", run("entities"));
    }

    @Test
    void queueIsDroppedOrNeverMade() {
        set(TweaksConfig.DEFER_BLOCKED, false);
        // With deferBlocked off, both blocked attempts are refused without being queued.
        run("spawn spore:proto 0 64 0", "summon spore:proto 0 64 0");
        assertFalse(data().hasPending);
        set(TweaksConfig.DEFER_BLOCKED, true);
        // A Proto spawned meanwhile
        restartWithProto("spawn spore:proto 0 64 0");
        run("sporetweaks unlock", "tick 20");
        // A Proto already loaded from disk makes the release drop the queue.
        assertFalse(data().hasPending);
        // Its dimension is gone
        run("sporetweaks reset", "spawn spore:proto 0 64 0");
        // Points the queue at a dimension other than the one it was made in.
        data().pendingDim = "minecraft:the_nether";
        run("sporetweaks unlock", "tick 20");
        assertFalse(data().hasPending);
        // The Proto id is invalid
        run("sporetweaks reset", "spawn spore:proto 0 64 0");
        set(TweaksConfig.PROTO_ENTITY, "nomod:ghost");
        run("sporetweaks unlock", "tick 20");
        assertFalse(data().hasPending);
        // With no valid Proto id the queue is dropped, and only the Proto from disk remains.
        assertEquals("spore:proto at 0 64 0", run("entities"));
    }

    @Test
    void unlockOpensAndResetClearsCountdownAllowanceAndQueue() {
        // The restart brings back a Proto along with a running countdown and a queued spawn.
        restartWithProto(SUMMON_TRIGGER, KILL_TRIGGER, "spawn spore:proto 0 64 0");
        assertEquals("Proto gate opened.", run("sporetweaks unlock"));
        assertTrue(run("sporetweaks status").startsWith("Proto gate: OPEN"));
        assertEquals("Proto gate reset (closed, no countdown, Proto allowance restored).", run("sporetweaks reset"));
        // Reset clears the countdown and the spawned flag, though the restored Proto is still in
        // the world.
        assertEquals("Proto gate: CLOSED, waiting for the trigger mob to die. The Proto has not spawned yet.",
                run("sporetweaks status"));
    }

    @Test
    void commandsNeedPermissionLevelTwo() throws Exception {
        // Level 1 fails the node's requirement, so the dispatcher cannot see the command and
        // throws.
        assertThrows(CommandSyntaxException.class,
                () -> server.commands.execute("sporetweaks unlock", new CommandSourceStack(server, 1)));
        assertFalse(data().unlocked);
        server.commands.execute("sporetweaks unlock", new CommandSourceStack(server, 2));
        assertTrue(data().unlocked);
    }
}
