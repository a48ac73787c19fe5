// Stand-in of Minecraft 1.20.1 (not available here): a level; ServerLevel holds the work.
package net.minecraft.world.level;

public abstract class Level {
}
