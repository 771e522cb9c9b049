// Stand-in for ProjectE's IEMCMapper.
package moze_intel.projecte.api.mapper;

import moze_intel.projecte.api.config.*;
import moze_intel.projecte.api.mapper.collector.*;
import net.minecraft.core.*;
import net.minecraft.server.*;
import net.minecraft.server.packs.resources.*;

public interface IEMCMapper<K, V> extends IConfigurableElement {
    void addMappings(IMappingCollector<K, V> collector, ReloadableServerResources data, RegistryAccess registries, ResourceManager resources);
}
