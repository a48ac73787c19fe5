// Stand-in of Forge 47 (not available here): mob spawn events.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.eventbus.api.Event;

/**
 * Carries only the mob, level, position and spawn type, unlike Forge's FinalizeSpawn, which also
 * gives the difficulty, spawn data and spawner; setSpawnCancelled here only stores a flag.
 */
public class MobSpawnEvent extends Event {
    // FinalizeSpawn: a mob about to get its first setup and be added; setSpawnCancelled keeps it out
    public static class FinalizeSpawn extends MobSpawnEvent {
        private final Mob mob;
        private final ServerLevelAccessor level;
        private final double x, y, z;
        private final MobSpawnType spawnType;
        private boolean spawnCancelled;

        public FinalizeSpawn(Mob mob, ServerLevelAccessor level, double x, double y, double z, MobSpawnType spawnType) {
            this.mob = mob;
            this.level = level;
            this.x = x;
            this.y = y;
            this.z = z;
            this.spawnType = spawnType;
        }

        public Mob getEntity() { return mob; }

        public ServerLevelAccessor getLevel() { return level; }

        public double getX() { return x; }

        public double getY() { return y; }

        public double getZ() { return z; }

        public MobSpawnType getSpawnType() { return spawnType; }

        public void setSpawnCancelled(boolean cancel) { spawnCancelled = cancel; }

        public boolean isSpawnCancelled() { return spawnCancelled; }
    }
}
