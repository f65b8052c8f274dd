package net.conczin.mca.client.render.layer;

public class FaceLayer {
}
