// Stand-in of Minecraft 1.20.1 (not available here): the vanilla blocks the mod and the server use.
package net.minecraft.world.level.block;

public class Blocks {
    // air
    public static final Block f_50016_ = new Block("minecraft:air", true);
    public static final Block STONE = new Block("minecraft:stone", false);
    public static final Block GRASS = new Block("minecraft:grass", true);
    // blackstone
    public static final Block f_50730_ = new Block("minecraft:blackstone", false);
    // crying_obsidian
    public static final Block f_50723_ = new Block("minecraft:crying_obsidian", false);
}
