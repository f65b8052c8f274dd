package net.conczin.mca.util.network.datasync;

public interface CTrackedEntity {
}
