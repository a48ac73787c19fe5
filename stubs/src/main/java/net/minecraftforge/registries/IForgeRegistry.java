// Stand-in of Forge 47 (not available here): a registry of ids and values.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    // getKey: null if the value is not registered
    ResourceLocation getKey(V value);

    boolean containsKey(ResourceLocation key);

    // getValue: null if the id is not registered
    V getValue(ResourceLocation key);
}
