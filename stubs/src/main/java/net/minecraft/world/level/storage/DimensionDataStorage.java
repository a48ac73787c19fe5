// Stand-in of Minecraft 1.20.1 (not available here): a level's saved data, one TOML file each
// under world/data/.
package net.minecraft.world.level.storage;

import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Path dir;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Path dir) { this.dir = dir; }

    // computeIfAbsent: the data of that name, read from disk or created the first time
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        return (T) cache.computeIfAbsent(name, n -> Files.exists(file(n))
                ? load.apply(CompoundTag.of(TomlFormat.instance().createParser().parse(file(n), FileNotFoundAction.THROW_ERROR)))
                : create.get());
    }

    /** Writes each dirty data to its file. */
    public void save() {
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        cache.forEach((name, data) -> {
            if (!data.isDirty()) return;
            // Data is written as TOML here; Minecraft stores each entry as a compressed NBT .dat
            // file.
            TomlFormat.instance().createWriter().write(data.m_7176_(new CompoundTag()).toConfig(), file(name), WritingMode.REPLACE);
            data.setDirty(false);
        });
    }

    private Path file(String name) { return dir.resolve(name + ".toml"); }
}
