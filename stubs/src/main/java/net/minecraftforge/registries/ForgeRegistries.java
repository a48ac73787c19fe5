// Stand-in of Forge 47 (not available here): the entity type and block registries, holding the
// vanilla content the server uses and the other mods' content that the mod's default config names.
package net.minecraftforge.registries;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Holds only a fixed set of ids, filled when the class loads, unlike Forge, whose registries fill
 * as each loaded mod registers its content; any other id gives false from containsKey and null
 * from getValue.
 */
public class ForgeRegistries {
    private static final Registry<EntityType<?>> ENTITIES = new Registry<>();
    private static final Registry<Block> BLOCK_REGISTRY = new Registry<>();
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = ENTITIES;
    public static final IForgeRegistry<Block> BLOCKS = BLOCK_REGISTRY;

    static {
        for (String mob : new String[] {"spore:proto", "spore:hivetumor", "legendary_monsters:obliterator"}) {
            ENTITIES.put(mob, new EntityType<Mob>(Mob::new));
        }
        ENTITIES.put("minecraft:falling_block", EntityType.FALLING_BLOCK);
        for (Block b : new Block[] {Blocks.f_50016_, Blocks.STONE, Blocks.GRASS, Blocks.f_50730_, Blocks.f_50723_,
                new Block("spore:biomass_block", false), new Block("spore:calcified_biomass_block", false),
                new Block("spore:rooted_biomass", false), new Block("spore:crusted_bile", false)}) {
            BLOCK_REGISTRY.put(b.id.toString(), b);
        }
    }

    private static final class Registry<V> implements IForgeRegistry<V> {
        private final Map<ResourceLocation, V> values = new HashMap<>();
        private final Map<V, ResourceLocation> keys = new HashMap<>();

        void put(String id, V value) {
            values.put(new ResourceLocation(id), value);
            keys.put(value, new ResourceLocation(id));
        }

        public ResourceLocation getKey(V value) { return keys.get(value); }

        public boolean containsKey(ResourceLocation key) { return values.containsKey(key); }

        public V getValue(ResourceLocation key) { return values.get(key); }
    }
}
