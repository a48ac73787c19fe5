// Stand-in of Minecraft 1.20.1 (not available here): the volume slider a sound belongs to.
package net.minecraft.sounds;

public enum SoundSource {
    HOSTILE, BLOCKS
}
