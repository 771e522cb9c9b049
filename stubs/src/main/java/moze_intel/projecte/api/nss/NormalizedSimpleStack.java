// Stand-in for ProjectE's NormalizedSimpleStack: a key of the value graph.
package moze_intel.projecte.api.nss;

import java.util.function.*;

public interface NormalizedSimpleStack {
    void forSelfAndEachElement(Consumer<NormalizedSimpleStack> action);
}
