// Stand-in of Minecraft 1.20.1 (not available here): an entity type that creates its entities.
package net.minecraft.world.entity;

import java.util.function.BiFunction;
import java.util.function.Function;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    public static final EntityType<FallingBlockEntity> FALLING_BLOCK = new EntityType<>(FallingBlockEntity::new);
    private final BiFunction<EntityType<T>, Level, T> factory;

    public EntityType(BiFunction<EntityType<T>, Level, T> factory) { this.factory = factory; }

    // create: a new entity of this type in the level
    public T m_20615_(Level level) { return factory.apply(this, level); }

    // loadEntityRecursive: creates the entity named by "id" and loads its saved state
    public static Entity m_20645_(CompoundTag tag, Level level, Function<Entity, Entity> after) {
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("id"));
        EntityType<?> type = id == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(id);
        if (type == null) return null;
        Entity entity = type.m_20615_(level);
        entity.load(tag);
        // Passengers are not loaded here, unlike Minecraft, which loads them recursively.
        return after.apply(entity);
    }
}
