// Stand-in of Minecraft 1.20.1 (not available here): a registry key, one instance per pair.
package net.minecraft.resources;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;

public class ResourceKey<T> {
    private static final Map<List<ResourceLocation>, ResourceKey<?>> VALUES = new ConcurrentHashMap<>();
    private static final ResourceLocation ROOT = new ResourceLocation("root");
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation location) { this.location = location; }

    // create: the key of an entry of a registry; interned, so keys compare with ==
    @SuppressWarnings("unchecked")
    public static <T> ResourceKey<T> m_135785_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return (ResourceKey<T>) VALUES.computeIfAbsent(List.of(registry.location, location), k -> new ResourceKey<>(location));
    }

    // createRegistryKey: the key of a registry itself
    @SuppressWarnings("unchecked")
    public static <T> ResourceKey<Registry<T>> createRegistryKey(ResourceLocation location) {
        return (ResourceKey<Registry<T>>) VALUES.computeIfAbsent(List.of(ROOT, location), k -> new ResourceKey<>(location));
    }

    // location
    public ResourceLocation m_135782_() { return location; }

    /**
     * Minecraft also prints the registry before the location, as "ResourceKey[minecraft:dimension
     * / minecraft:overworld]".
     */
    @Override
    public String toString() { return "ResourceKey[" + location + "]"; }
}
