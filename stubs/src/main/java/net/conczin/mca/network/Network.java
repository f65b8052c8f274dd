package net.conczin.mca.network;

public class Network {
}
