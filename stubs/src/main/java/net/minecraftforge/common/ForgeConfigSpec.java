// Stand-in of Forge 47 (not available here): a config spec of named, commented values with
// defaults and checks. load reads the TOML file with night-config, puts each missing or invalid
// value back to its default (with a warning) and writes the file back with every value and comment.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.mojang.logging.LogUtils;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import net.minecraftforge.fml.config.IConfigSpec;
import org.slf4j.Logger;

public class ForgeConfigSpec implements IConfigSpec<ForgeConfigSpec> {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) { this.values = values; }

    /** Reads the values from the file, corrects them and writes the file back. */
    public void load(Path file) {
        // Here this one call reads, corrects and writes back the file, while Forge's spec has no
        // such method and its config tracker loads the file.
        boolean existed = Files.exists(file);
        CommentedConfig read = TomlFormat.instance().createParser().parse(file, FileNotFoundAction.READ_NOTHING);
        CommentedConfig out = TomlFormat.instance().createConfig(LinkedHashMap::new);
        for (ConfigValue<?> v : values) {
            Object raw = read.get(v.path);
            if (!v.valid.test(raw)) {
                // A new file is all defaults; only a value missing from or wrong in an existing file is worth a warning.
                if (existed) LOGGER.warn("Config {}: {} = {} is missing or invalid; using the default {}",
                        file.getFileName(), String.join(".", v.path), raw, v.defaultValue);
                raw = v.defaultValue;
            }
            v.accept(raw);
            out.set(v.path, v.get());
            out.setComment(v.path, v.comment);
        }
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        TomlFormat.instance().createWriter().write(out, file, WritingMode.REPLACE);
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> section = new ArrayList<>();
        private String comment = "";

        // push / pop: open and close a named section
        public Builder push(String name) {
            section.add(name);
            return this;
        }

        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        // comment: the comment of the next value
        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue, comment));
        }

        @SuppressWarnings("unchecked")
        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return add(new ConfigValue<>(path(name), defaultValue, comment, defaultValue.getClass()::isInstance, o -> (T) o));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue, comment, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name), defaultValue, comment, min, max));
        }

        // defineListAllowEmpty: a list, maybe empty, each element passing the check
        @SuppressWarnings("unchecked")
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue,
                Predicate<Object> elementCheck) {
            return add(new ConfigValue<>(path(name), defaultValue, comment,
                    o -> o instanceof List<?> l && l.stream().allMatch(elementCheck), o -> (List<? extends T>) o));
        }

        public ForgeConfigSpec build() { return new ForgeConfigSpec(List.copyOf(values)); }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = "";
            return value;
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(section);
            // A name stays one key here even when it has dots in it, while Forge's define and push
            // split a dotted name into several path levels.
            path.add(name);
            return List.copyOf(path);
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private final Predicate<Object> valid;
        private final Function<Object, T> convert;
        private T value;

        ConfigValue(List<String> path, T defaultValue, String comment, Predicate<Object> valid, Function<Object, T> convert) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.valid = valid;
            this.convert = convert;
            this.value = defaultValue;
        }

        // get: the current value
        public T get() { return value; }

        // set: a new value, as when the file is edited
        public void set(T value) { this.value = value; }

        private void accept(Object raw) { value = convert.apply(raw); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) {
            super(path, defaultValue, comment, o -> o instanceof Boolean, o -> (Boolean) o);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, String comment, int min, int max) {
            super(path, defaultValue, comment, o -> (o instanceof Integer || o instanceof Long)
                    && ((Number) o).longValue() >= min && ((Number) o).longValue() <= max, o -> ((Number) o).intValue());
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, String comment, double min, double max) {
            super(path, defaultValue, comment, o -> o instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max,
                    o -> ((Number) o).doubleValue());
        }
    }
}
