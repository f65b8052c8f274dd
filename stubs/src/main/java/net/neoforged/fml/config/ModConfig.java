package net.neoforged.fml.config;

public class ModConfig {
}
