// Stand-in for ProjectE's SimpleGraphMapper: collects fixed values and conversions, then solves for the cheapest prices.
package moze_intel.projecte.emc;

import java.util.*;

import it.unimi.dsi.fastutil.objects.*;
import moze_intel.projecte.api.mapper.arithmetic.*;
import moze_intel.projecte.api.mapper.collector.*;
import net.minecraft.core.*;

public class SimpleGraphMapper<K, V extends Comparable<V>, A extends IValueArithmetic<V>> implements IMappingCollector<K, V> {
    private final A arithmetic;
    private final Map<K, V> fixValueBeforeInherit = new HashMap<>(), fixValueAfterInherit = new HashMap<>();
    private final Map<K, Set<Conversion<K, V>>> conversionsFor = new HashMap<>();
    private final Map<K, Conversion<K, V>> overwriteConversion = new HashMap<>();

    public SimpleGraphMapper(A arithmetic) { this.arithmetic = arithmetic; }

    public void setValueBefore(K key, V value) { fixValueBeforeInherit.put(key, value); }
    public void setValueAfter(K key, V value) { fixValueAfterInherit.put(key, value); }
    public void addConversion(int outnumber, K output, Object2IntMap<K> ingredients) { addConversion(outnumber, output, ingredients, arithmetic); }

    public void addConversion(int outnumber, K output, Object2IntMap<K> ingredients, A arithmetic) {
        conversionsFor.computeIfAbsent(output, key -> new HashSet<>()).add(new Conversion<>(outnumber, output, ingredients, arithmetic));
    }

    public void setValueFromConversion(int outnumber, K output, Object2IntMap<K> ingredients) {
        overwriteConversion.put(output, new Conversion<>(outnumber, output, ingredients, arithmetic));
    }

    public void finishCollection(RegistryAccess registries) {}

    /**
     * Before-values stay fixed; any other key takes its cheapest conversion whose ingredients all have prices, and an
     * overwrite conversion is its only one. Passes repeat while prices fall, at most once per key. After-values come last.
     */
    public Map<K, V> generateValues() {
        Map<K, V> values = new HashMap<>(fixValueBeforeInherit);
        Map<K, Set<Conversion<K, V>>> conversions = new HashMap<>(conversionsFor);
        overwriteConversion.forEach((output, conversion) -> conversions.put(output, Set.of(conversion)));
        conversions.keySet().removeAll(fixValueBeforeInherit.keySet());
        boolean changed = true;
        for (int pass = 0; changed && pass <= conversions.size(); pass++) {
            changed = false;
            for (Set<Conversion<K, V>> candidates : conversions.values()) {
                for (Conversion<K, V> conversion : candidates) {
                    V value = conversion.value(values), old = values.get(conversion.output);
                    if (value != null && (old == null || value.compareTo(old) < 0)) {
                        values.put(conversion.output, value);
                        changed = true;
                    }
                }
            }
        }
        values.putAll(fixValueAfterInherit);
        return values;
    }

    /** A free ingredient adds nothing; one without a price, or priced at zero, leaves the output unpriced. */
    private record Conversion<K, V>(int outnumber, K output, Object2IntMap<K> ingredientsWithAmount, IValueArithmetic<V> arithmeticForConversion) {
        V value(Map<K, V> values) {
            V sum = null;
            for (Object2IntMap.Entry<K> ingredient : ingredientsWithAmount.object2IntEntrySet()) {
                V value = values.get(ingredient.getKey());
                if (value == null || arithmeticForConversion.isZero(value)) return null;
                if (arithmeticForConversion.isFree(value)) continue;
                value = arithmeticForConversion.mul(ingredient.getIntValue(), value);
                sum = sum == null ? value : arithmeticForConversion.add(sum, value);
            }
            if (sum == null || arithmeticForConversion.isZero(sum) || arithmeticForConversion.isLessThanZero(sum)) return null;
            return arithmeticForConversion.div(sum, outnumber);
        }
    }
}
