// Stand-in of Minecraft 1.20.1 (not available here): a named-value compound of saved data,
// written to disk as a TOML table by the stand-in's world storage.
package net.minecraft.nbt;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    // putBoolean / getBoolean
    public void m_128379_(String key, boolean value) { values.put(key, value); }
    /**
     * Booleans are not numbers here; Minecraft stores them as bytes, so its getBoolean is true for
     * any nonzero number.
     */
    public boolean m_128471_(String key) { return values.get(key) instanceof Boolean b && b; }

    // putLong / getLong
    public void m_128356_(String key, long value) { values.put(key, value); }
    public long m_128454_(String key) { return values.get(key) instanceof Number n ? n.longValue() : 0L; }

    // putString / getString ("" if missing)
    public void m_128359_(String key, String value) { values.put(key, value); }
    public String m_128461_(String key) { return values.get(key) instanceof String s ? s : ""; }

    // putDouble / getDouble
    public void m_128347_(String key, double value) { values.put(key, value); }
    public double m_128459_(String key) { return values.get(key) instanceof Number n ? n.doubleValue() : 0.0; }

    // putFloat / getFloat
    public void m_128350_(String key, float value) { values.put(key, value); }
    public float m_128457_(String key) { return values.get(key) instanceof Number n ? n.floatValue() : 0f; }

    // put: returns the tag it replaced
    public Tag m_128365_(String key, Tag value) {
        return values.put(key, value) instanceof Tag old ? old : null;
    }

    // getCompound: empty if missing
    public CompoundTag m_128469_(String key) {
        return values.get(key) instanceof CompoundTag t ? t : new CompoundTag();
    }

    // contains
    public boolean m_128441_(String key) { return values.containsKey(key); }

    // isEmpty
    public boolean m_128456_() { return values.isEmpty(); }

    // copy (deep)
    public CompoundTag m_6426_() { return of(toConfig()); }

    /** This compound as a config, for the world storage to write. */
    public Config toConfig() {
        Config config = Config.inMemory();
        values.forEach((k, v) -> config.set(List.of(k), v instanceof CompoundTag t ? t.toConfig() : v));
        return config;
    }

    /** A compound read back from a config. */
    public static CompoundTag of(UnmodifiableConfig config) {
        CompoundTag tag = new CompoundTag();
        config.valueMap().forEach((k, v) -> tag.values.put(k, v instanceof UnmodifiableConfig c ? of(c) : v));
        return tag;
    }
}
