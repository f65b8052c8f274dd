package net.neoforged.neoforge.event.tick;

public class ServerTickEvent {
}
