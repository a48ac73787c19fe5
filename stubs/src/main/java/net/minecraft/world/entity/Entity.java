// Stand-in of Minecraft 1.20.1 (not available here): an entity with a position, a level and a
// removal reason; its saved state is its position, yaw and UUID.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class Entity {
    private final EntityType<?> type;
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot;
    private RemovalReason removalReason;
    protected boolean onGround;
    // tickCount
    public int f_19797_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    // getType
    public EntityType<?> m_6095_() { return type; }
    // getUUID
    public UUID m_20148_() { return uuid; }
    // level
    public Level m_9236_() { return level; }
    // blockPosition
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    // getX / getY / getZ
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    // getYRot
    public float m_146908_() { return yRot; }
    // onGround
    public boolean m_20096_() { return onGround; }
    // isRemoved
    public boolean m_213877_() { return removalReason != null; }
    // getRemovalReason: null while in the world
    public RemovalReason m_146911_() { return removalReason; }

    // moveTo: position and rotation
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
    }

    // saveWithoutId
    public CompoundTag m_20240_(CompoundTag tag) {
        // Only x, y, z, yaw and the UUID as a string are written here; Minecraft also saves motion
        // and more, keeps the position in a "Pos" list and stores the UUID as an int array.
        tag.m_128347_("x", x);
        tag.m_128347_("y", y);
        tag.m_128347_("z", z);
        tag.m_128350_("yaw", yRot);
        tag.m_128359_("UUID", uuid.toString());
        return tag;
    }

    /** load: reads back what saveWithoutId wrote. */
    public void load(CompoundTag tag) {
        m_7678_(tag.m_128459_("x"), tag.m_128459_("y"), tag.m_128459_("z"), tag.m_128457_("yaw"), 0f);
        if (!tag.m_128461_("UUID").isEmpty()) uuid = UUID.fromString(tag.m_128461_("UUID"));
    }

    // discard
    public void m_146870_() { remove(RemovalReason.DISCARDED); }

    /** remove: leaves its level for the reason given. */
    public void remove(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        if (level instanceof ServerLevel server) server.removeEntity(this);
    }

    public void setLevel(Level level) { this.level = level; }

    /** One server tick of this entity. */
    public void tick() { f_19797_++; }

    public enum RemovalReason {
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) { this.destroy = destroy; }

        // shouldDestroy: the entity is gone for good, not just unloaded
        public boolean m_146965_() { return destroy; }
    }
}
