// Stand-in for MCA's CDataParameter: a named key with a default value for an entity's tracked data.
package net.conczin.mca.util.network.datasync;

public final class CDataParameter<T> {
    private final String id;
    private final T defaultValue;

    private CDataParameter(String id, T defaultValue) {
        this.id = id;
        this.defaultValue = defaultValue;
    }

    public static <T> CDataParameter<T> create(String id, T defaultValue) {
        return new CDataParameter<>(id, defaultValue);
    }

    public String getId() {
        return id;
    }

    public T getDefaultValue() {
        return defaultValue;
    }
}
