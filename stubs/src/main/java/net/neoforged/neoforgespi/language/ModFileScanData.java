// Stand-in for NeoForge's ModFileScanData: the class annotations of a mod's compiled classes.
package net.neoforged.neoforgespi.language;

import java.util.*;

import org.objectweb.asm.*;

public record ModFileScanData(List<AnnotationData> getAnnotations) {
    public record AnnotationData(Type annotationType, String memberName, Map<String, Object> annotationData) {}
}
