// Stand-in of Minecraft 1.20.1 (not available here): a mob; keeps the spawn type it was set up with.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class Mob extends LivingEntity {
    /** The spawn type finalizeSpawn got; null when it never ran. */
    public MobSpawnType spawnType;

    public Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }

    // finalizeSpawn: the mob's first setup when it spawns
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
            SpawnGroupData data, CompoundTag tag) {
        // Only the reason is kept here; Minecraft's finalizeSpawn also sets up attributes and
        // handedness.
        spawnType = reason;
        return data;
    }
}
