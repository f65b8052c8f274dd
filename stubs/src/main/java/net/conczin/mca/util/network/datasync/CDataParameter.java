package net.conczin.mca.util.network.datasync;

public class CDataParameter {
}
