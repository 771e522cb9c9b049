// Stand-in for ProjectE's @EMCMapper, found in compiled classes by the host's scan.
package moze_intel.projecte.api.mapper;

public @interface EMCMapper {
    int priority() default 0;
    String[] requiredMods() default {};
}
