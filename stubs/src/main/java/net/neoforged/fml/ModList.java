// Stand-in for NeoForge's ModList: the scanned mods, and the classes that they annotate.
package net.neoforged.fml;

import java.lang.annotation.*;
import java.util.*;
import java.util.stream.*;

import net.neoforged.fml.common.*;
import net.neoforged.neoforgespi.language.*;
import org.objectweb.asm.*;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final List<ModFileScanData> scanData = new ArrayList<>();

    public static ModList get() { return INSTANCE; }

    public List<ModFileScanData> getAllScanData() { return scanData; }

    private boolean isLoaded(String modId) {
        return Set.of("minecraft", "neoforge", "projecte").contains(modId) || annotated(Mod.class).anyMatch(mod -> modId.equals(mod.annotationData().get("value")));
    }

    /** Makes each class with this annotation whose requiredMods are loaded, highest priority first. */
    @SuppressWarnings("unchecked")
    public <T> List<T> create(Class<? extends Annotation> annotation) throws ReflectiveOperationException {
        var created = new ArrayList<T>();
        for (var found : annotated(annotation).filter(data -> ((List<?>) data.annotationData().getOrDefault("requiredMods", List.of())).stream()
                .allMatch(mod -> isLoaded((String) mod))).sorted((left, right) -> Integer.compare(priority(right), priority(left))).toList())
            created.add((T) Class.forName(found.memberName()).getDeclaredConstructor().newInstance());
        return created;
    }

    private static int priority(ModFileScanData.AnnotationData data) { return (Integer) data.annotationData().getOrDefault("priority", 0); }

    private Stream<ModFileScanData.AnnotationData> annotated(Class<? extends Annotation> annotation) {
        return scanData.stream().flatMap(scan -> scan.getAnnotations().stream()).filter(data -> data.annotationType().equals(Type.getType(annotation)));
    }
}
