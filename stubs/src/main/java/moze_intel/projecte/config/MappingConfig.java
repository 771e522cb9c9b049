// Stand-in for ProjectE's mapping settings: <config>/ProjectE/mapping.toml, a table for each mapper or processor name.
package moze_intel.projecte.config;

import java.nio.file.*;
import java.util.*;

import com.electronwill.nightconfig.core.*;
import com.electronwill.nightconfig.core.file.*;
import com.electronwill.nightconfig.toml.*;
import moze_intel.projecte.api.components.*;
import moze_intel.projecte.api.config.*;
import net.neoforged.fml.loading.*;

public final class MappingConfig {
    private static UnmodifiableConfig settings = Config.inMemory();

    public static void load() {
        Path file = FMLPaths.CONFIGDIR.get().resolve("ProjectE/mapping.toml");
        settings = Files.exists(file) ? new TomlParser().parse(file, FileNotFoundAction.THROW_ERROR) : Config.inMemory();
    }

    public static boolean isEnabled(IConfigurableElement element) {
        return settings.getOrElse(List.of(element.getName(), "enabled"), true);
    }

    public static boolean hasPersistent(IDataComponentProcessor processor) {
        return processor.hasPersistentComponents()
                && settings.getOrElse(List.of(processor.getName(), "persistent"), processor.usePersistentComponents());
    }
}
