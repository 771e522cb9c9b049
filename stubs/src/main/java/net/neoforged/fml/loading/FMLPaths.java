// Stand-in for NeoForge's FMLPaths; the host points CONFIGDIR at its run folder.
package net.neoforged.fml.loading;

import java.nio.file.*;

public enum FMLPaths {
    CONFIGDIR;

    private Path path;

    public Path get() { return path; }
    public void set(Path path) { this.path = path; }
}
