/*
 * Rebuilds ProjectE's EMC graph in a private copy so the values produced by the normal mappers can
 * be read before anything is added. read refuses to run beside another last-priority mapper. It
 * then reaches through the live collector by reflection to its SimpleGraphMapper and copies fixed
 * values, conversions, overwrites and, if the tag mapper is enabled, tag links into a fresh
 * mapper. Every loop and every arithmetic step in that copy ticks one shared Limit. The generated
 * long values are returned together with the keys that fixed values and overwrites pin.
 */
package dev.garlelor.variants;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import moze_intel.projecte.api.mapper.arithmetic.IValueArithmetic;
import moze_intel.projecte.api.mapper.collector.IMappingCollector;
import moze_intel.projecte.api.nss.AbstractNSSTag;
import moze_intel.projecte.api.nss.NSSItem;
import moze_intel.projecte.api.nss.NSSTag;
import moze_intel.projecte.api.nss.NormalizedSimpleStack;
import moze_intel.projecte.config.MappingConfig;
import moze_intel.projecte.emc.SimpleGraphMapper;
import moze_intel.projecte.emc.arithmetic.HiddenBigFractionArithmetic;
import moze_intel.projecte.emc.generator.BigFractionToLongGenerator;
import moze_intel.projecte.emc.mappers.TagMapper;
import moze_intel.projecte.shaded.org.apache.commons.math3.fraction.BigFraction;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.ReloadableServerResources;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.fml.ModList;
import net.neoforged.neoforgespi.language.ModFileScanData;

final class BaselineSnapshot {
    /**
     * Long values generated by the shadow graph; SeedMapper treats a missing entry, or one of zero
     * or below, as unpriced.
     */
    final Map<NormalizedSimpleStack, Long> values;
    /**
     * Every key pinned by a fixed value or overwrite, expanded with tag members and with each
     * non-tag item key rebuilt from its resource location alone.
     */
    final Set<NormalizedSimpleStack> protectedKeys;
    /**
     * The pinned keys before the resource-location widening, plus overwrite outputs; SeedMapper
     * reads only this set.
     */
    final Set<NormalizedSimpleStack> directProtectedKeys;

    private BaselineSnapshot(Map<NormalizedSimpleStack, Long> values,
                             Set<NormalizedSimpleStack> protectedKeys,
                             Set<NormalizedSimpleStack> directProtectedKeys) {
        this.values = values;
        this.protectedKeys = protectedKeys;
        this.directProtectedKeys = directProtectedKeys;
    }

    /**
     * Searches the object's class and then each superclass for a declared field of that name,
     * private ones included, and returns its value. The first declaration found wins, so a
     * subclass field hides an inherited one with the same name. NoSuchFieldException is thrown
     * only after the whole chain has been searched.
     */
    static Object field(Object object, String name) throws ReflectiveOperationException {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(object.getClass().getName() + "." + name);
    }

    static BaselineSnapshot read(IMappingCollector<NormalizedSimpleStack, Long> collector,
                                 ReloadableServerResources data,
                                 RegistryAccess registries,
                                 ResourceManager resources,
                                 BudgetSettings budget,
                                 Limit limit) throws Exception {
        // Aborts when any other EMCMapper class, apart from the one named exception, declares
        // priority Integer.MIN_VALUE + 1 or lower, which is the priority SeedMapper itself uses; a
        // missing priority counts as 0 and passes.
        String ownMapper = SeedMapper.class.getName();
        for (ModFileScanData scan : ModList.get().getAllScanData()) {
            for (ModFileScanData.AnnotationData annotation : scan.getAnnotations()) {
                if (!annotation.annotationType().getClassName().equals("moze_intel.projecte.api.mapper.EMCMapper")) continue;
                if (annotation.memberName().equals(ownMapper)) continue;
                int priority = ((Number) annotation.annotationData().getOrDefault("priority", 0)).intValue();
                if (priority <= Integer.MIN_VALUE + 1 && !annotation.memberName().equals("dev.garlelor.draconicemc.GuardedMapper"))
                    throw new IllegalStateException("Another mapper has last priority: " + annotation.memberName());
            }
        }

        // The collector may arrive bare or wrapped once in DumpToFileCollector; both keep their
        // inner stage in a field named inner, and the LongToBigFractionCollector's inner stage
        // must be exactly SimpleGraphMapper, not a subclass.
        Object original = collector;
        if (original.getClass().getName().equals("moze_intel.projecte.emc.collector.DumpToFileCollector")) original = field(original, "inner");
        if (!original.getClass().getName().equals("moze_intel.projecte.emc.collector.LongToBigFractionCollector")) {
            throw new IllegalStateException("Unsupported collector " + original.getClass());
        }
        original = field(original, "inner");
        if (original.getClass() != SimpleGraphMapper.class) throw new IllegalStateException("Unsupported graph " + original.getClass());

        BoundedArithmetic arithmetic = new BoundedArithmetic(limit);
        SimpleGraphMapper<NormalizedSimpleStack, BigFraction, HiddenBigFractionArithmetic> shadow = new SimpleGraphMapper<>(arithmetic);
        Map<NormalizedSimpleStack, BigFraction> before = (Map<NormalizedSimpleStack, BigFraction>) field(original, "fixValueBeforeInherit");
        Map<NormalizedSimpleStack, BigFraction> after = (Map<NormalizedSimpleStack, BigFraction>) field(original, "fixValueAfterInherit");
        // Keys are counted against maximumGraphEdges by set size, so a key fixed both before and
        // after inheritance counts once.
        Set<NormalizedSimpleStack> protectedKeys = new HashSet<>();
        for (Map<NormalizedSimpleStack, BigFraction> fixed : List.of(before, after)) {
            for (Map.Entry<NormalizedSimpleStack, BigFraction> entry : fixed.entrySet()) {
                limit.check();
                entry.getKey().forSelfAndEachElement(key -> {
                    limit.check();
                    protectedKeys.add(key);
                    if (protectedKeys.size() > budget.maximumGraphEdges)
                        throw new IllegalStateException("Fixed-value/tag expansion limit exceeded");
                });
            }
        }
        // Copied before widening; the loop below iterates a separate copy so it can add to
        // protectedKeys without a ConcurrentModificationException.
        Set<NormalizedSimpleStack> directProtectedKeys = new HashSet<>(protectedKeys);
        for (NormalizedSimpleStack key : List.copyOf(protectedKeys)) {
            if (key instanceof NSSItem item && !item.representsTag())
                protectedKeys.add(NSSItem.createItem(item.getResourceLocation()));
        }

        for (Map.Entry<NormalizedSimpleStack, BigFraction> entry : before.entrySet()) {
            limit.check();
            shadow.setValueBefore(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<NormalizedSimpleStack, BigFraction> entry : after.entrySet()) {
            limit.check();
            shadow.setValueAfter(entry.getKey(), entry.getValue());
        }

        // edges carries over into the tag loop, so copied conversions and tag links share one
        // 500,000 budget.
        int edges = 0;
        Map<NormalizedSimpleStack, Set<?>> conversions = (Map<NormalizedSimpleStack, Set<?>>) field(original, "conversionsFor");
        for (Set<?> productions : conversions.values()) {
            for (Object production : productions) {
                limit.check();
                if (++edges > budget.maximumGraphEdges) throw new IllegalStateException("Normal graph edge limit exceeded");
                // Conversions are re-added with BoundedArithmetic, so the read stops unless the
                // recorded arithmetic is exactly HiddenBigFractionArithmetic, the class
                // BoundedArithmetic extends only with Limit checks.
                IValueArithmetic<?> source = (IValueArithmetic<?>) field(production, "arithmeticForConversion");
                if (source.getClass() != HiddenBigFractionArithmetic.class)
                    throw new IllegalStateException("Unsupported arithmetic: " + source.getClass().getName());
                shadow.addConversion(
                        (int) field(production, "outnumber"),
                        (NormalizedSimpleStack) field(production, "output"),
                        (Object2IntMap<NormalizedSimpleStack>) field(production, "ingredientsWithAmount"),
                        arithmetic);
            }
        }

        // Overwrite outputs join both key sets, so SeedMapper will not seed a base price onto
        // them.
        Map<NormalizedSimpleStack, ?> overwrites = (Map<NormalizedSimpleStack, ?>) field(original, "overwriteConversion");
        for (Map.Entry<NormalizedSimpleStack, ?> entry : overwrites.entrySet()) {
            limit.check();
            protectedKeys.add(entry.getKey());
            directProtectedKeys.add(entry.getKey());
            shadow.setValueFromConversion(
                    (int) field(entry.getValue(), "outnumber"),
                    entry.getKey(),
                    (Object2IntMap<NormalizedSimpleStack>) field(entry.getValue(), "ingredientsWithAmount"));
        }

        // Each tag member gets a one-to-one conversion in both directions, costing two edges; with
        // 499,999 edges already used, the first member raises the count to 500,001 and aborts.
        TagMapper tags = new TagMapper();
        if (MappingConfig.isEnabled(tags)) {
            for (NSSTag tag : AbstractNSSTag.getAllCreatedTags()) {
                limit.check();
                // A one-element array holds the running count because the lambda may capture only
                // effectively final locals.
                int[] count = {edges};
                tag.forEachElement(element -> {
                    limit.check();
                    if ((count[0] += 2) > budget.maximumGraphEdges) throw new IllegalStateException("Tag graph limit exceeded");
                    shadow.addConversion(1, tag, List.of(element));
                    shadow.addConversion(1, element, List.of(tag));
                });
                edges = count[0];
            }
        }

        // Solving runs through BoundedArithmetic; the check after generation also counts time
        // spent outside those hooks before a snapshot is returned.
        shadow.finishCollection(registries);
        BigFractionToLongGenerator generator = new BigFractionToLongGenerator(shadow);
        Map<NormalizedSimpleStack, Long> result = new HashMap<>(generator.generateValues());
        limit.check();
        return new BaselineSnapshot(result, protectedKeys, directProtectedKeys);
    }

    /**
     * Leaves every operation to HiddenBigFractionArithmetic unchanged but ticks the Limit first,
     * so a long solve ends with the Limit's exception.
     */
    private static final class BoundedArithmetic extends HiddenBigFractionArithmetic {
        private final Limit limit;

        BoundedArithmetic(Limit limit) {
            this.limit = limit;
        }

        @Override
        public BigFraction add(BigFraction left, BigFraction right) {
            limit.check();
            return super.add(left, right);
        }

        @Override
        public BigFraction mul(long multiplier, BigFraction value) {
            limit.check();
            return super.mul(multiplier, value);
        }

        @Override
        public BigFraction div(BigFraction numerator, long denominator) {
            limit.check();
            return super.div(numerator, denominator);
        }

        @Override
        public boolean isZero(BigFraction value) {
            limit.check();
            return super.isZero(value);
        }

        @Override
        public boolean isFree(BigFraction value) {
            limit.check();
            return super.isFree(value);
        }

        @Override
        public boolean isLessThanZero(BigFraction value) {
            limit.check();
            return super.isLessThanZero(value);
        }
    }
}
