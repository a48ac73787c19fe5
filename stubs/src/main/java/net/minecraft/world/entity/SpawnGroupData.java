// Stand-in of Minecraft 1.20.1 (not available here): data shared by a spawn group, only passed around.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
