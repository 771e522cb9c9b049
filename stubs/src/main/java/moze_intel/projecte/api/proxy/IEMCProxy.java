// Stand-in for ProjectE's IEMCProxy: the mapped price, passed through each enabled processor.
package moze_intel.projecte.api.proxy;

import moze_intel.projecte.api.*;
import moze_intel.projecte.api.components.*;
import moze_intel.projecte.config.*;
import moze_intel.projecte.emc.*;
import moze_intel.projecte.emc.components.*;
import net.minecraft.core.component.*;

public interface IEMCProxy {
    /**
     * INSTANCE here is an anonymous class that runs only the default methods below, whereas
     * ProjectE's API loads its implementation through ServiceLoader.
     */
    IEMCProxy INSTANCE = new IEMCProxy() {};

    default long getValue(ItemInfo info) {
        long value = EMCMappingHandler.getStoredEmcValue(info);
        if (value <= 0) value = EMCMappingHandler.getStoredEmcValue(info.itemOnly());
        try {
            for (IDataComponentProcessor processor : DataComponentManager.processors)
                if (MappingConfig.isEnabled(processor)) value = processor.recalculateEMC(info, value);
        } catch (ArithmeticException exception) {
            return 0;
        }
        return value;
    }

    default ItemInfo getPersistentInfo(ItemInfo info) {
        DataComponentPatch.Builder builder = DataComponentPatch.builder();
        for (IDataComponentProcessor processor : DataComponentManager.processors)
            if (MappingConfig.isEnabled(processor) && MappingConfig.hasPersistent(processor)) processor.collectPersistentComponents(info, builder);
        return ItemInfo.fromItem(info.getItem(), builder.build());
    }
}
