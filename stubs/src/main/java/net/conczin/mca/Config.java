package net.conczin.mca;

public class Config {
}
