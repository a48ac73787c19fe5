// Stand-in of Minecraft 1.20.1 (not available here): an entity that can die.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

public class LivingEntity extends Entity {
    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) { super(type, level); }

    /** die: posts the death, then leaves the level as killed unless a handler cancelled it. */
    public void die() {
        // The entity is removed at once here; Minecraft removes a dead mob only after its death
        // animation.
        if (!MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this))) remove(RemovalReason.KILLED);
    }
}
