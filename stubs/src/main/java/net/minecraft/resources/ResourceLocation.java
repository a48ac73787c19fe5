// Stand-in of Minecraft 1.20.1 (not available here): a namespaced id such as "spore:proto".
package net.minecraft.resources;

public class ResourceLocation {
    private final String namespace;
    private final String path;

    // "ns:path", or "path" in the minecraft namespace; throws on characters ids may not hold
    public ResourceLocation(String id) {
        int colon = id.indexOf(':');
        namespace = colon < 0 ? "minecraft" : id.substring(0, colon);
        path = colon < 0 ? id : id.substring(colon + 1);
        // Minecraft throws ResourceLocationException and reads ":path" as minecraft:path, which
        // this stub rejects.
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]*")) {
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in resource location: " + id);
        }
    }

    // tryParse: null if invalid
    public static ResourceLocation m_135820_(String id) {
        try {
            return new ResourceLocation(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // getNamespace
    public String m_135827_() { return namespace; }

    @Override
    public String toString() { return namespace + ":" + path; }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }

    @Override
    public int hashCode() { return toString().hashCode(); }
}
