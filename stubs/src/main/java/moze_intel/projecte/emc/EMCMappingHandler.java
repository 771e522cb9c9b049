// Stand-in for ProjectE's EMCMappingHandler: runs the mappers, solves the graph and keeps the prices.
package moze_intel.projecte.emc;

import java.util.*;

import moze_intel.projecte.api.*;
import moze_intel.projecte.api.event.*;
import moze_intel.projecte.api.mapper.*;
import moze_intel.projecte.api.nss.*;
import moze_intel.projecte.config.*;
import moze_intel.projecte.emc.arithmetic.*;
import moze_intel.projecte.emc.collector.*;
import moze_intel.projecte.emc.components.*;
import moze_intel.projecte.emc.generator.*;
import net.neoforged.neoforge.common.*;
import org.apache.commons.math3.fraction.*;

public final class EMCMappingHandler {
    private static Map<NormalizedSimpleStack, Long> values = Map.of();

    public static void map(List<IEMCMapper<NormalizedSimpleStack, Long>> mappers) throws ReflectiveOperationException {
        MappingConfig.load();
        DataComponentManager.loadProcessors();
        var graph = new SimpleGraphMapper<NormalizedSimpleStack, BigFraction, HiddenBigFractionArithmetic>(new HiddenBigFractionArithmetic());
        var collector = new LongToBigFractionCollector<>(graph);
        for (IEMCMapper<NormalizedSimpleStack, Long> mapper : mappers)
            if (MappingConfig.isEnabled(mapper)) mapper.addMappings(collector, null, null, null);
        graph.finishCollection(null);
        values = new BigFractionToLongGenerator(graph).generateValues();
        NeoForge.EVENT_BUS.post(new EMCRemapEvent());
    }

    public static boolean hasEmcValue(ItemInfo info) {
        return values.containsKey(NSSItem.createItem(info));
    }

    public static long getStoredEmcValue(ItemInfo info) {
        return values.getOrDefault(NSSItem.createItem(info), 0L);
    }
}
