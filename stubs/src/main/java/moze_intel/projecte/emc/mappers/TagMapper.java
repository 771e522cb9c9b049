// Stand-in for ProjectE's TagMapper: each tag and each of its elements convert one into the other.
package moze_intel.projecte.emc.mappers;

import java.util.*;

import moze_intel.projecte.api.mapper.*;
import moze_intel.projecte.api.mapper.collector.*;
import moze_intel.projecte.api.nss.*;
import net.minecraft.core.*;
import net.minecraft.server.*;
import net.minecraft.server.packs.resources.*;

public final class TagMapper implements IEMCMapper<NormalizedSimpleStack, Long> {
    public String getName() { return "TagMapper"; }
    public String getTranslationKey() { return "config.projecte.tag_mapper"; }
    public String getDescription() { return "Makes each tag and each of its elements convertible one into the other."; }

    public void addMappings(IMappingCollector<NormalizedSimpleStack, Long> collector, ReloadableServerResources data, RegistryAccess registries, ResourceManager resources) {
        for (NSSTag tag : AbstractNSSTag.getAllCreatedTags()) {
            tag.forEachElement(element -> {
                collector.addConversion(1, tag, List.of(element));
                collector.addConversion(1, element, List.of(tag));
            });
        }
    }
}
