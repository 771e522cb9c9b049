// Stand-in for ProjectE's DataComponentManager: the scanned processors, highest priority first.
package moze_intel.projecte.emc.components;

import java.util.*;

import moze_intel.projecte.api.components.*;
import net.neoforged.fml.*;

public final class DataComponentManager {
    public static List<IDataComponentProcessor> processors = List.of();

    public static List<IDataComponentProcessor> loadProcessors() throws ReflectiveOperationException {
        return processors = ModList.get().create(DataComponentProcessor.class);
    }
}
