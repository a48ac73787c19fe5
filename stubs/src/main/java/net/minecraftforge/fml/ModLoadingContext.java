// Stand-in of Forge 47 (not available here): where a mod being constructed registers its configs;
// each is read from and written back to config/<modid>-<type>.toml.
package net.minecraftforge.fml;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private record Registered(String modId, ModConfig.Type type, IConfigSpec<?> spec) {}
    private final List<Registered> configs = new ArrayList<>();
    /** The id of the mod being constructed; the loader sets it. */
    public String activeModId;

    public static ModLoadingContext get() { return INSTANCE; }

    // registerConfig: a config of the mod being constructed
    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec) {
        configs.add(new Registered(activeModId, type, spec));
    }

    /** Reads each registered config from its file in the folder, and writes it back. */
    public void loadConfigs(Path dir) {
        // Every type shares this folder here, while Forge keeps SERVER configs in each world's
        // serverconfig folder.
        for (Registered r : configs) {
            ((ForgeConfigSpec) r.spec).load(dir.resolve(r.modId + "-" + r.type.name().toLowerCase(Locale.ROOT) + ".toml"));
        }
    }
}
