// Stand-in of Minecraft 1.20.1 (not available here): a block with one state, its own break sound
// ("<ns>:block.<name>.break") and whether placing over it is allowed.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    public final ResourceLocation id;
    final boolean replaceable;
    final SoundType soundType;
    private final BlockState defaultState;

    public Block(String id, boolean replaceable) {
        this.id = new ResourceLocation(id);
        this.replaceable = replaceable;
        // Each block gets its own break sound here; Minecraft blocks share sound types such as
        // stone.
        this.soundType = new SoundType(new SoundEvent(new ResourceLocation(
                this.id.m_135827_() + ":block." + id.substring(id.indexOf(':') + 1) + ".break")));
        this.defaultState = new BlockState(this);
    }

    // defaultBlockState
    public BlockState m_49966_() { return defaultState; }

    // getId: the state's network id
    public static int m_49956_(BlockState state) { return state.id; }

    public boolean isReplaceable() { return replaceable; }

    public SoundType getSoundType() { return soundType; }

    @Override
    public String toString() { return "Block{" + id + "}"; }
}
