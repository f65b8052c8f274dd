package net.conczin.mca.entity.ai;

public class Genetics {
}
