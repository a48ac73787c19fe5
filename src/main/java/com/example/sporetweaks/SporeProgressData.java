package com.example.sporetweaks;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public class SporeProgressData extends SavedData {

    private static final String NAME = "sporetweaks_progress";

    /** Proto gate open flag (persistent). */
    public boolean unlocked = false;

    /** Overworld game time at which the gate opens automatically; -1 = trigger mob has not died yet. */
    public long unlockAtTick = -1;

    /** True once a Proto has been part of the world. */
    public boolean protoSpawned = false;

    /** True while one blocked spawn is queued, waiting for the gate to open. */
    public boolean hasPending = false;

    public String pendingDim = "minecraft:overworld";
    public double pendingX;
    public double pendingY;
    public double pendingZ;
    public float pendingYaw;

    /** MobSpawnType name of the originally blocked natural spawn. */
    public String pendingSpawnType = "";

    /** Saved state of the blocked Proto; empty when none was recorded. */
    public CompoundTag pendingTag = new CompoundTag();

    /**
     * Always the overworld's storage, so all dimensions share one gate state.
     */
    public static SporeProgressData get(MinecraftServer server) {
        // Stored in the overworld's data storage.
        return server.m_129783_().m_8895_().m_164861_(
            SporeProgressData::load, SporeProgressData::new, NAME);
    }

    public static SporeProgressData load(CompoundTag tag) {
        SporeProgressData data = new SporeProgressData();
        data.unlocked = tag.m_128471_("unlocked");
        // A missing key must read as -1; the plain long getter would give 0, which onDeath would
        // treat as a running countdown.
        data.unlockAtTick = tag.m_128441_("unlockAt") ? tag.m_128454_("unlockAt") : -1;
        data.protoSpawned = tag.m_128471_("protoSpawned");
        data.hasPending = tag.m_128471_("hasPending");
        // A missing key gives an empty string, which only matters if hasPending was also saved
        // true.
        data.pendingDim = tag.m_128461_("pendingDim");
        data.pendingX = tag.m_128459_("pendingX");
        data.pendingY = tag.m_128459_("pendingY");
        data.pendingZ = tag.m_128459_("pendingZ");
        data.pendingYaw = tag.m_128457_("pendingYaw");
        data.pendingSpawnType = tag.m_128461_("pendingSpawnType");
        // A copy is made before spawning, so this stored tag is never changed by the spawn itself.
        data.pendingTag = tag.m_128469_("pendingTag"); // empty compound when missing
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("unlocked", unlocked);
        tag.m_128356_("unlockAt", unlockAtTick);
        tag.m_128379_("protoSpawned", protoSpawned);
        tag.m_128379_("hasPending", hasPending);
        tag.m_128359_("pendingDim", pendingDim);
        tag.m_128347_("pendingX", pendingX);
        tag.m_128347_("pendingY", pendingY);
        tag.m_128347_("pendingZ", pendingZ);
        tag.m_128350_("pendingYaw", pendingYaw);
        tag.m_128359_("pendingSpawnType", pendingSpawnType);
        tag.m_128365_("pendingTag", pendingTag);
        return tag;
    }
}
