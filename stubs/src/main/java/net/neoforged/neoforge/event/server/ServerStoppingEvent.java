package net.neoforged.neoforge.event.server;

public class ServerStoppingEvent {
}
