// Stand-in of Forge 47 (not available here): a config spec, only passed around.
package net.minecraftforge.fml.config;

public interface IConfigSpec<T extends IConfigSpec<T>> {
}
