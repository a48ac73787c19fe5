// Stand-in of Minecraft 1.20.1 (not available here): a registry type, only named in keys.
package net.minecraft.core;

public interface Registry<T> {
}
