/*
 * Starts a server on the packaged jar and checks the mod's behaviour there: its status command and
 * the trigger, the config file it writes and corrects, its log warnings for unknown entity ids,
 * and that a stopped world's collapse, debris and build stay frozen when another world starts.
 */
package com.example.sporetweaks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.fml.ModLoadingContext;
import org.junit.jupiter.api.Test;

/** Jobs 1-3 and 13: the start, the config, the id check and the server stop. */
class ServerIT extends Host {

    @Test
    void modFromTheJarAnswersItsCommandAndReacts() {
        assertEquals("Proto gate: CLOSED, waiting for the trigger mob to die. The Proto has not spawned yet.",
                run("sporetweaks status"));
        run("summon legendary_monsters:obliterator 0 64 0", "kill legendary_monsters:obliterator");
        // The trigger's death starts the 600-second countdown straight away.
        assertEquals("Proto gate: CLOSED, opens in 600s. The Proto has not spawned yet.", run("sporetweaks status"));
    }

    @Test
    void configIsWrittenEditedAndCorrected() throws Exception {
        Path file = DIR.resolve("config/sporetweaks-common.toml");
        String written = Files.readString(file);
        // The written file holds 45 key lines.
        assertEquals(45, written.lines().filter(l -> l.trim().matches("\\w+ = .+")).count());
        assertTrue(written.contains("#Seconds between the trigger mob dying and the Proto being allowed to spawn.\n\tdelaySeconds = 600"));
        try {
            // Replaces the whole file with two keys, one of them out of range, and loadConfigs
            // reads it again.
            Files.writeString(file, "[progression]\ndelaySeconds = 30\n[dome]\nradius = 5000\n");
            ModLoadingContext.get().loadConfigs(file.getParent());
            run("summon legendary_monsters:obliterator 0 64 0", "kill legendary_monsters:obliterator");
            assertTrue(run("sporetweaks status").contains("opens in 30s"));
            // The radius of 5000 is corrected to 48, both in the value and in the rewritten file.
            assertEquals(48, TweaksConfig.DOME_RADIUS.get());
            assertTrue(Files.readString(file).contains("\tradius = 48"));
        } finally {
            // Puts the first file back and reloads it, because Host restores only the values
            // changed through set.
            Files.writeString(file, written);
            ModLoadingContext.get().loadConfigs(file.getParent());
        }
    }

    @Test
    void startWarnsOfEachUnknownEntityId() {
        // With the default ids, the restart logs no warning.
        assertFalse(log(this::restart).contains("does not exist in the registry"));
        set(TweaksConfig.TRIGGER_ENTITY, "nomod:ghost");
        set(TweaksConfig.PROTO_ENTITY, "Not An Id");
        set(TweaksConfig.TUMOR_ENTITY, "spore:nothing");
        String log = log(this::restart);
        for (String id : List.of("nomod:ghost", "Not An Id", "spore:nothing")) {
            assertTrue(log.contains("Entity ID '" + id + "' does not exist in the registry"), id);
        }
    }

    @Test
    void stopForgetsTumorsCollapsesDebrisAndBuilds() {
        set(TweaksConfig.TUMOR_COLLAPSE, false);
        // Tick 61 passes the first build tick. The Proto's death then starts a collapse that has
        // debris in the air 45 ticks later.
        run("sporetweaks unlock", "fill -10 64 -10 10 80 10 spore:biomass_block hollow",
                "summon spore:hivetumor 0 64 0", "tick 61", "summon spore:proto 0 64 0", "kill spore:proto",
                "kill spore:hivetumor", "tick 45");
        MinecraftServer old = server;
        server.stop();
        // Snapshots the stopped world mid-collapse, with debris still falling.
        String blocks = Main.run(old, "blocks"), entities = Main.run(old, "entities");
        assertTrue(entities.contains("minecraft:falling_block"));
        server = start(world + "b");
        // The new world's gate is closed, although the old world was unlocked.
        assertTrue(run("spawn spore:proto 5 64 0").contains("cancelled"));
        set(TweaksConfig.DEBRIS_CHANCE, 1.0);
        set(TweaksConfig.DEBRIS_MAX, 1);
        run("fill 0 75 0 0 75 0 spore:biomass_block");
        dies("spore:proto", 0, 64, 0);
        run("tick 40");
        assertTrue(run("entities").contains("minecraft:falling_block"));
        // After the new world has run 40 ticks, the old world's blocks and entities are unchanged,
        // so nothing of its collapse, debris or build ran on.
        assertEquals(blocks, Main.run(old, "blocks"));
        assertEquals(entities, Main.run(old, "entities"));
    }
}
