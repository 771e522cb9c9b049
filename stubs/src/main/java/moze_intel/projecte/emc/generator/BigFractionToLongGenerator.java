// Stand-in for ProjectE's BigFractionToLongGenerator: solved prices rounded down, keeping the positive ones.
package moze_intel.projecte.emc.generator;

import java.util.*;

import moze_intel.projecte.api.nss.*;
import moze_intel.projecte.emc.*;
import org.apache.commons.math3.fraction.*;

public record BigFractionToLongGenerator(SimpleGraphMapper<NormalizedSimpleStack, BigFraction, ?> graph) {
    public Map<NormalizedSimpleStack, Long> generateValues() {
        var prices = new HashMap<NormalizedSimpleStack, Long>();
        graph.generateValues().forEach((key, value) -> {
            if (value.longValue() > 0) prices.put(key, value.longValue());
        });
        return prices;
    }
}
