// Stand-in for ProjectE's NSSTag: a key that may stand for a tag's elements.
package moze_intel.projecte.api.nss;

import java.util.function.*;

public interface NSSTag extends NormalizedSimpleStack {
    void forEachElement(Consumer<NormalizedSimpleStack> action);

    default void forSelfAndEachElement(Consumer<NormalizedSimpleStack> action) {
        action.accept(this);
        forEachElement(action);
    }
}
