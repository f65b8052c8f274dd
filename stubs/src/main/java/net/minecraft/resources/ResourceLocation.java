// Stand-in for Minecraft's ResourceLocation: a namespaced id "namespace:path".
package net.minecraft.resources;

public final class ResourceLocation implements Comparable<ResourceLocation> {
    public static final String DEFAULT_NAMESPACE = "minecraft";

    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        if (!isValid(namespace, "abcdefghijklmnopqrstuvwxyz0123456789_-.")
                || !isValid(path, "abcdefghijklmnopqrstuvwxyz0123456789_-./")) {
            // Minecraft throws its ResourceLocationException instead of IllegalArgumentException.
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in resource location: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    private static boolean isValid(String text, String allowed) {
        for (int index = 0; index < text.length(); index++) {
            if (allowed.indexOf(text.charAt(index)) < 0) {
                return false;
            }
        }
        return true;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return new ResourceLocation(DEFAULT_NAMESPACE, path);
    }

    public static ResourceLocation parse(String text) {
        int colon = text.indexOf(':');
        return colon < 0 ? new ResourceLocation(DEFAULT_NAMESPACE, text)
                : new ResourceLocation(colon == 0 ? DEFAULT_NAMESPACE : text.substring(0, colon), text.substring(colon + 1));
    }

    public static ResourceLocation tryParse(String text) {
        try {
            return parse(text);
        } catch (IllegalArgumentException invalid) {
            return null;
        }
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceLocation id && id.namespace.equals(namespace) && id.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(ResourceLocation other) {
        int byPath = path.compareTo(other.path);
        return byPath != 0 ? byPath : namespace.compareTo(other.namespace);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
