package com.example.sporetweaks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The collapse's extra sounds. The only reader of the sound settings: they play only while
 * sounds is on, at the given volume times soundVolume.
 */
final class Sfx {

    private Sfx() {}

    /** The dome starts to give way: a low warden emerge. */
    static void groan(ServerLevel level, BlockPos pos) {
        play(level, pos, SoundEvents.f_215781_, SoundSource.HOSTILE, 4.0f, 0.5f);
    }

    /** An explosion rumble; DomeCollapse picks the volume and pitch. */
    static void rumble(ServerLevel level, BlockPos pos, float volume, float pitch) {
        play(level, pos, SoundEvents.f_11913_, SoundSource.BLOCKS, volume, pitch);
    }

    /** The block breaking: its particles always, its own break sound only with sounds on. */
    static void crumble(ServerLevel level, BlockPos pos, BlockState state) {
        // This call does not go through play, so it runs even with sounds off.
        level.m_46796_(2001, pos, Block.m_49956_(state));
        // The break sound comes from the block's own sound type, not a fixed event.
        play(level, pos, state.m_60827_().m_56775_(), SoundSource.BLOCKS, 1.0f, 0.8f);
    }

    private static void play(ServerLevel level, BlockPos pos, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
        // Read on every call, so switching sounds off stops the rest of a running collapse;
        // soundVolume scales the volume only, never the pitch.
        if (!TweaksConfig.SOUNDS_ENABLED.get()) return;
        // pos may be a reused mutable position; the level does not keep it.
        level.m_5594_(null, pos, sound, source, volume * TweaksConfig.SOUND_VOLUME.get().floatValue(), pitch);
    }
}
