// Stand-in for ProjectE's IDataComponentProcessor.
package moze_intel.projecte.api.components;

import moze_intel.projecte.api.*;
import moze_intel.projecte.api.config.*;
import net.minecraft.core.component.*;

public interface IDataComponentProcessor extends IConfigurableElement {
    boolean hasPersistentComponents();
    boolean usePersistentComponents();
    void collectPersistentComponents(ItemInfo info, DataComponentPatch.Builder builder);
    long recalculateEMC(ItemInfo info, long current) throws ArithmeticException;
}
