// Stand-in for ProjectE's EMCRemapEvent, posted after each mapping.
package moze_intel.projecte.api.event;

import net.neoforged.bus.api.*;

public final class EMCRemapEvent extends Event {}
