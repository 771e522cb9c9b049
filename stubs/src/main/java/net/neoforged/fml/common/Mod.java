// Stand-in for NeoForge's @Mod, found in compiled classes by the host's scan.
package net.neoforged.fml.common;

public @interface Mod {
    String value();
}
