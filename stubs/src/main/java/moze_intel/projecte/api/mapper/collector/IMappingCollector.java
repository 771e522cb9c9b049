// Stand-in for ProjectE's IMappingCollector.
package moze_intel.projecte.api.mapper.collector;

import it.unimi.dsi.fastutil.objects.*;

public interface IMappingCollector<K, V> {
    void setValueBefore(K key, V value);
    void setValueAfter(K key, V value);
    void addConversion(int outnumber, K output, Object2IntMap<K> ingredients);
    void setValueFromConversion(int outnumber, K output, Object2IntMap<K> ingredients);

    /** Each ingredient counts once for each time the list names it. */
    default void addConversion(int outnumber, K output, Iterable<K> ingredients) {
        var amounts = new Object2IntOpenHashMap<K>();
        for (K ingredient : ingredients) amounts.addTo(ingredient, 1);
        addConversion(outnumber, output, amounts);
    }
}
