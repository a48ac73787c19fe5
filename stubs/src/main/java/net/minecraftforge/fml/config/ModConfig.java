// Stand-in of Forge 47 (not available here): a mod's config file and its kind.
package net.minecraftforge.fml.config;

public class ModConfig {
    public enum Type { CLIENT, COMMON, SERVER }
}
