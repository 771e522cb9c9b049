// Stand-in for ProjectE's AbstractNSSTag: the world's item tags.
package moze_intel.projecte.api.nss;

import java.util.*;

import net.minecraft.resources.*;

public abstract class AbstractNSSTag {
    public static final Map<ResourceLocation, List<ResourceLocation>> TAGS = new HashMap<>();

    public static Collection<NSSTag> getAllCreatedTags() { return TAGS.keySet().stream().<NSSTag>map(NSSItem::createTag).toList(); }
}
