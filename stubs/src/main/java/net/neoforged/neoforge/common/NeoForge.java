// Stand-in for NeoForge's NeoForge; the host gives it a new game bus at each start.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.*;

public final class NeoForge {
    public static IEventBus EVENT_BUS;
}
