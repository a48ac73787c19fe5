// Stand-in of Minecraft 1.20.1 (not available here): the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    // entity.warden.emerge
    public static final SoundEvent f_215781_ = new SoundEvent(new ResourceLocation("entity.warden.emerge"));
    // entity.generic.explode
    public static final SoundEvent f_11913_ = new SoundEvent(new ResourceLocation("entity.generic.explode"));
}
