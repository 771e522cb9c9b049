// Stand-in for ProjectE's @DataComponentProcessor, found in compiled classes by the host's scan.
package moze_intel.projecte.api.components;

public @interface DataComponentProcessor {
    int priority() default 0;
    String[] requiredMods() default {};
}
