// Stand-in of Minecraft 1.20.1 (not available here): the sounds of a block.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;

public class SoundType {
    private final SoundEvent breakSound;

    public SoundType(SoundEvent breakSound) { this.breakSound = breakSound; }

    // getBreakSound
    public SoundEvent m_56775_() { return breakSound; }
}
