package com.example.sporetweaks;

import com.mojang.brigadier.context.CommandContext;

import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Keeps world Proto spawns behind a gate that opens a configured delay after the
 * trigger mob dies. Protos near a Hive Tumor are never blocked.
 *
 * Blocked spawns are caught at two hooks:
 *
 *   1. Natural spawning          -> MobSpawnEvent.FinalizeSpawn
 *   2. Any other non-disk join   -> EntityJoinLevelEvent
 *
 * Spawns blocked while the gate is closed can be queued (hasPending) and are spawned
 * once the gate is open and their chunk is loaded.
 */
public class ProtoGate {

    /**
     * True while WE are performing the deferred spawn, so the join cancel does not eat
     * our own entity. Single-threaded (server tick), so a static flag is safe.
     */
    private static boolean bypass = false;

    /** Number of blocked spawns that still get their stack frames logged. */
    private static int traceBudget = 4;

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        // Catch config typos at load time instead of silently never matching.
        warnIfMissing(TweaksConfig.TRIGGER_ENTITY.get());
        warnIfMissing(TweaksConfig.PROTO_ENTITY.get());
        warnIfMissing(TweaksConfig.TUMOR_ENTITY.get());
    }

    static void warnIfMissing(String id) {
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        if (rl == null || !ForgeRegistries.ENTITY_TYPES.containsKey(rl)) {
            SporeTweaks.LOGGER.warn(
                "[SporeTweaks] Entity ID '{}' does not exist in the registry - check the config!", id);
        }
    }

    // ---- Trigger: start the countdown ----

    @SubscribeEvent
    public void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)) return;
        if (!TweaksConfig.GATE_ENABLED.get()) return;
        if (!SporeTweaks.isType(event.getEntity(), TweaksConfig.TRIGGER_ENTITY.get())) return;

        MinecraftServer server = level.m_7654_();
        SporeProgressData data = SporeProgressData.get(server);

        // Only the first trigger death starts the countdown; later deaths never push an open or
        // running gate back.
        if (data.unlocked || data.unlockAtTick >= 0) return;

        // The deadline is in overworld game time, which is what onTick and cmdStatus compare
        // against; 20 ticks per second, so a 30 s delay adds 600 ticks.
        data.unlockAtTick = server.m_129783_().m_46467_()
                + TweaksConfig.DELAY_SECONDS.get() * 20L;
        data.m_77762_();
        SporeTweaks.LOGGER.info("[SporeTweaks] Trigger mob died. Proto unlocks in {}s.",
                TweaksConfig.DELAY_SECONDS.get());
    }

    // ---- Verdict shared by all hooks ----

    private enum Verdict { ALLOW, GATE, DUPLICATE }

    private static Verdict verdict(ServerLevel level, BlockPos pos, SporeProgressData data) {
        // A Proto placed near a Hive Tumor is always allowed.
        if (TumorTracker.isTumorNear(level, pos)) return Verdict.ALLOW;

        // Checked before the gate, so once a Proto exists a second one is discarded rather than
        // queued even while the gate is closed.
        if (TweaksConfig.SINGLE_PROTO.get() && data.protoSpawned) return Verdict.DUPLICATE;
        if (TweaksConfig.GATE_ENABLED.get() && !data.unlocked) return Verdict.GATE;
        return Verdict.ALLOW;
    }

    /** Hook 1: natural spawning. A spawn blocked by the gate may be queued instead of discarded. */
    @SubscribeEvent
    public void onFinalize(MobSpawnEvent.FinalizeSpawn event) {
        Mob m = event.getEntity();
        if (!SporeTweaks.isType(m, TweaksConfig.PROTO_ENTITY.get())) return;

        ServerLevel level = event.getLevel().m_6018_();
        SporeProgressData data = SporeProgressData.get(level.m_7654_());
        BlockPos pos = BlockPos.m_274561_(event.getX(), event.getY(), event.getZ());

        Verdict v = verdict(level, pos, data);
        if (v == Verdict.ALLOW) return;

        // Cancelling here stops the mob before it is added; onJoin then never sees it.
        event.setSpawnCancelled(true);
        logBlocked("finalizeSpawn", v);
        // Queuing only applies while the gate is closed; a duplicate is discarded, not queued.
        if (v == Verdict.GATE && TweaksConfig.DEFER_BLOCKED.get()) {
            queuePending(level, data, event.getX(), event.getY(), event.getZ(),
                    m.m_146908_(), event.getSpawnType().name(), null);
        }
    }

    /**
     * Hook 2: any Proto joining the world that was not loaded from disk. Protos loaded
     * from disk count as spawned; our own deferred spawn passes via the bypass flag.
     */
    @SubscribeEvent
    public void onJoin(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        Entity entity = event.getEntity();
        if (!SporeTweaks.isType(entity, TweaksConfig.PROTO_ENTITY.get())) return;

        SporeProgressData data = SporeProgressData.get(level.m_7654_());

        // Disk loads are never blocked, only counted, so reloading a world cannot erase its
        // existing Proto.
        if (event.loadedFromDisk()) {
            // A Proto loaded from disk is already part of the world. Count it.
            if (!data.protoSpawned) {
                data.protoSpawned = true;
                data.m_77762_();
            }
            return;
        }

        // Checked after the disk branch so a deferred spawn is not counted twice; trySpawnPending
        // sets protoSpawned itself.
        if (bypass) return; // our own deferred spawn, let it live

        Verdict v = verdict(level, entity.m_20183_(), data);
        // The first allowed join marks the allowance as used, which makes later spawns DUPLICATE
        // when SINGLE_PROTO is on.
        if (v == Verdict.ALLOW) {
            if (!data.protoSpawned) {
                data.protoSpawned = true;
                data.m_77762_();
            }
            return;
        }

        event.setCanceled(true);
        logBlocked("entity join", v);
        if (v == Verdict.GATE && TweaksConfig.DEFER_BLOCKED.get()) {
            // Keep the entity's saved state so the deferred spawn can restore it.
            CompoundTag save = new CompoundTag();
            entity.m_20240_(save);
            // Forces the id so the deferred EntityType load recreates the configured Proto type.
            save.m_128359_("id", TweaksConfig.PROTO_ENTITY.get());
            queuePending(level, data, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                    entity.m_146908_(), "", save);
        }
    }

    /** Store the queued spawn. Only one spawn is queued at a time. */
    private static void queuePending(ServerLevel level, SporeProgressData data, double x, double y,
            double z, float yaw, String spawnType, CompoundTag tag) {
        // The first blocked spawn wins; later ones are dropped, not queued behind it.
        if (data.hasPending) return; // already queued; do not let other triggers spam
        data.hasPending = true;
        data.pendingDim = level.m_46472_().m_135782_().toString();
        data.pendingX = x;
        data.pendingY = y;
        data.pendingZ = z;
        data.pendingYaw = yaw;
        data.pendingSpawnType = spawnType;
        data.pendingTag = tag == null ? new CompoundTag() : tag;
        data.m_77762_();
        SporeTweaks.LOGGER.info("[SporeTweaks] Proto spawn queued until the gate opens.");
    }

    /** Logs the Spore-related stack frames behind a blocked spawn, for the first few blocks only. */
    private static void logBlocked(String where, Verdict v) {
        // Counts down across all hooks for the life of the server process, so at most four traces
        // are logged.
        if (traceBudget <= 0) return;
        traceBudget--;

        StringBuilder sb = new StringBuilder();
        int shown = 0;
        for (StackTraceElement e : new Throwable().getStackTrace()) {
            String cn = e.getClassName();
            // Our own frames are skipped so the trace shows who requested the spawn; at most 12
            // frames are kept.
            if (cn.startsWith("com.example.sporetweaks")) continue;
            if (cn.contains("Spore") || cn.contains("spore") || cn.contains("NaturalSpawner")) {
                sb.append("\n    at ").append(e);
                if (++shown >= 12) break;
            }
        }
        SporeTweaks.LOGGER.info("[SporeTweaks] Proto spawn blocked ({}) at hook '{}'. Spore frames:{}",
                v, where, sb);
    }

    // ---- Gate release + deferred spawning ----

    @SubscribeEvent
    public void onTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        // Uses the server tick count, so the release check and deferred spawn run every 20th tick.
        if (server.m_129921_() % 20 != 0) return; // once per second is plenty

        SporeProgressData data = SporeProgressData.get(server);

        if (!data.unlocked && data.unlockAtTick >= 0
                && server.m_129783_().m_46467_() >= data.unlockAtTick) {
            data.unlocked = true;
            data.m_77762_();
            SporeTweaks.LOGGER.info("[SporeTweaks] Proto gate is now open.");
        }

        if (!data.hasPending) return;
        // With the gate disabled in config, a queued spawn is released even though unlocked is
        // still false.
        if (!data.unlocked && TweaksConfig.GATE_ENABLED.get()) return; // still locked

        trySpawnPending(server, data);
    }

    /**
     * Spawn the queued Proto once its own spot is loaded; while the chunk is not loaded
     * it simply waits. The bypass flag lets our own spawn through the join hook.
     */
    private static void trySpawnPending(MinecraftServer server, SporeProgressData data) {
        // A Proto that appeared while this spawn waited uses up the allowance, so the queued one
        // is dropped.
        if (TweaksConfig.SINGLE_PROTO.get() && data.protoSpawned) {
            clearPending(data); // qualifies as a duplicate now
            return;
        }

        ServerLevel level = server.m_129880_(ResourceKey.m_135785_(
                Registries.f_256858_, new ResourceLocation(data.pendingDim)));
        if (level == null) {
            clearPending(data); // the dimension no longer exists
            return;
        }

        BlockPos pos = BlockPos.m_274561_(data.pendingX, data.pendingY, data.pendingZ);
        // Returns without clearing, so the spawn is retried every second until someone loads that
        // chunk.
        if (!level.m_46805_(pos)) return; // wait for the chunk

        ResourceLocation protoRl = ResourceLocation.m_135820_(TweaksConfig.PROTO_ENTITY.get());
        if (protoRl == null || !ForgeRegistries.ENTITY_TYPES.containsKey(protoRl)) {
            SporeTweaks.LOGGER.warn("[SporeTweaks] Proto entity ID is invalid; dropping the queued spawn.");
            clearPending(data);
            return;
        }

        Entity e;
        // An empty tag means the spawn was queued from natural spawning, which stores no entity
        // state.
        if (TweaksConfig.DEFERRED_FINALIZE.get() || data.pendingTag.m_128456_()) {
            // Fresh entity + finalize, so it gets its initial state like a natural spawn.
            e = ForgeRegistries.ENTITY_TYPES.getValue(protoRl).m_20615_(level);
            if (e != null) {
                e.m_7678_(data.pendingX, data.pendingY, data.pendingZ, data.pendingYaw, 0f);
                if (e instanceof Mob mob) {
                    mob.m_6518_(level, level.m_6436_(pos), parseSpawnType(data.pendingSpawnType), null, null);
                }
            }
        } else {
            // Restore the saved state from a copy of the queued tag.
            e = EntityType.m_20645_(data.pendingTag.m_6426_(), level, ent -> ent);
        }

        if (e == null) {
            SporeTweaks.LOGGER.warn("[SporeTweaks] Could not create the queued Proto; dropping it.");
            clearPending(data);
            return;
        }

        // The finally resets the flag even if adding the entity throws, so later joins are still
        // gated.
        bypass = true;
        try {
            level.m_47205_(e);
        } finally {
            bypass = false;
        }
        // clearPending marks the data dirty, which also persists this flag.
        data.protoSpawned = true;
        clearPending(data);
        SporeTweaks.LOGGER.info("[SporeTweaks] Queued Proto spawned at {}.", pos);
    }

    /** Falls back to the configured type when no spawn type was recorded. */
    private static MobSpawnType parseSpawnType(String stored) {
        String name = (stored == null || stored.isEmpty()) ? TweaksConfig.DEFERRED_SPAWN_TYPE.get() : stored;
        try {
            return MobSpawnType.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            // An unknown name from the config or stored data falls back to NATURAL instead of
            // failing the spawn.
            return MobSpawnType.NATURAL;
        }
    }

    private static void clearPending(SporeProgressData data) {
        data.hasPending = false;
        data.pendingTag = new CompoundTag();
        data.pendingSpawnType = "";
        data.m_77762_();
    }

    // ---- Commands ----

    @SubscribeEvent
    public void onCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("sporetweaks")
            .requires(s -> s.m_6761_(2))
            .then(Commands.m_82127_("status").executes(ProtoGate::cmdStatus))
            .then(Commands.m_82127_("unlock").executes(ctx -> {
                SporeProgressData data = SporeProgressData.get(ctx.getSource().m_81377_());
                // Opens immediately without touching unlockAtTick; a running countdown becomes
                // irrelevant.
                data.unlocked = true;
                data.m_77762_();
                ctx.getSource().m_288197_(() -> Component.m_237113_("Proto gate opened."), true);
                return 1;
            }))
            .then(Commands.m_82127_("reset").executes(ctx -> {
                // Reset means: closed, no countdown, Proto allowance back.
                SporeProgressData data = SporeProgressData.get(ctx.getSource().m_81377_());
                data.unlocked = false;
                data.unlockAtTick = -1;
                data.protoSpawned = false;
                // Position, dimension and spawn type are left as they were; they are only read
                // while hasPending is true.
                data.hasPending = false;
                data.pendingTag = new CompoundTag();
                data.m_77762_();
                ctx.getSource().m_288197_(() -> Component.m_237113_(
                    "Proto gate reset (closed, no countdown, Proto allowance restored)."), true);
                return 1;
            })));
    }

    private static int cmdStatus(CommandContext<CommandSourceStack> ctx) {
        MinecraftServer server = ctx.getSource().m_81377_();
        SporeProgressData data = SporeProgressData.get(server);

        String msg;
        if (data.unlocked) {
            msg = "Proto gate: OPEN";
        } else if (data.unlockAtTick < 0) {
            msg = "Proto gate: CLOSED, waiting for the trigger mob to die.";
        } else {
            // Integer division rounds down, and the max keeps it at 0 between the deadline passing
            // and the next once-per-second check.
            long secs = Math.max(0, (data.unlockAtTick - server.m_129783_().m_46467_()) / 20);
            msg = "Proto gate: CLOSED, opens in " + secs + "s.";
        }
        msg += data.protoSpawned
                ? " The world's Proto has already spawned."
                : " The Proto has not spawned yet.";
        if (data.hasPending) msg += " A Proto spawn is queued.";

        String out = msg;
        ctx.getSource().m_288197_(() -> Component.m_237113_(out), false);
        return 1;
    }
}
