// Stand-in for ProjectE's LongToBigFractionCollector: hands long values on to its inner collector as fractions.
package moze_intel.projecte.emc.collector;

import it.unimi.dsi.fastutil.objects.*;
import moze_intel.projecte.api.mapper.collector.*;
import org.apache.commons.math3.fraction.*;

public record LongToBigFractionCollector<K>(IMappingCollector<K, BigFraction> inner) implements IMappingCollector<K, Long> {
    public void setValueBefore(K key, Long value) { inner.setValueBefore(key, new BigFraction(value)); }
    public void setValueAfter(K key, Long value) { inner.setValueAfter(key, new BigFraction(value)); }
    public void addConversion(int outnumber, K output, Object2IntMap<K> ingredients) { inner.addConversion(outnumber, output, ingredients); }
    public void setValueFromConversion(int outnumber, K output, Object2IntMap<K> ingredients) { inner.setValueFromConversion(outnumber, output, ingredients); }
}
