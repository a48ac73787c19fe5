/*
 * Registers the common config spec and the event handler instances on the Forge event bus when the
 * mod is constructed, and provides the entity-ID matcher the handlers use to compare entities with
 * config strings.
 */
package com.example.sporetweaks;

import com.mojang.logging.LogUtils;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

@Mod(SporeTweaks.MODID)
public class SporeTweaks {

    public static final String MODID = "sporetweaks";
    public static final Logger LOGGER = LogUtils.getLogger();

    public SporeTweaks() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, TweaksConfig.SPEC);

        // ProtoGate and TumorTracker keep their state in static fields, so these instances carry
        // none of it.
        MinecraftForge.EVENT_BUS.register(new TumorTracker());
        MinecraftForge.EVENT_BUS.register(new ProtoGate());
        MinecraftForge.EVENT_BUS.register(new DomeCollapse());
        MinecraftForge.EVENT_BUS.register(new HiveTumorRebuild());
    }

    /** Matches an entity against a config entity-ID string like "modid:entity_id". */
    public static boolean isType(Entity entity, String configId) {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        // Exact string comparison: the key string always includes its namespace, so a config value
        // "zombie" never matches "minecraft:zombie"; a null key yields false.
        return key != null && key.toString().equals(configId);
    }
}
