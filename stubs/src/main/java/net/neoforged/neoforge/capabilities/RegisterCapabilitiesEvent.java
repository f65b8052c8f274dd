package net.neoforged.neoforge.capabilities;

public class RegisterCapabilitiesEvent {
}
