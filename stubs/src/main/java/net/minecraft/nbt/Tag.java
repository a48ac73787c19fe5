// Stand-in of Minecraft 1.20.1 (not available here): a saved value, only passed around.
package net.minecraft.nbt;

public interface Tag {
}
