// Stand-in of Minecraft 1.20.1 (not available here): the local difficulty, only passed around.
package net.minecraft.world;

public class DifficultyInstance {
}
