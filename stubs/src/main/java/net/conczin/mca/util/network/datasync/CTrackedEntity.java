// Stand-in for MCA's CTrackedEntity: an entity that holds values keyed by CDataParameter.
package net.conczin.mca.util.network.datasync;

public interface CTrackedEntity {
    <T> T getTrackedValue(CDataParameter<T> parameter);

    <T> void setTrackedValue(CDataParameter<T> parameter, T value);
}
