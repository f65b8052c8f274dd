// Stand-in for NeoForge SPI's IModInfo: a loaded mod's id and version.
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    String getModId();

    // The real one returns Maven's ArtifactVersion; a plain string is all the callers print.
    String getVersion();
}
