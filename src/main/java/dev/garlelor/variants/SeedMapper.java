/*
 * Runs as a last-priority ProjectE mapper that snapshots the already-collected EMC graph. It then
 * supplies configured base prices for enchanted books and the three potion containers, but only
 * where the snapshot has none. Its static fields hand the outcome to VariantFix's report. They are
 * cleared at the start of every addMappings call and set only after values are submitted. A
 * failure therefore leaves empty additions and exclusions, ready false, and the exception text in
 * failure.
 */
package dev.garlelor.variants;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import moze_intel.projecte.api.ItemInfo;
import moze_intel.projecte.api.mapper.EMCMapper;
import moze_intel.projecte.api.mapper.IEMCMapper;
import moze_intel.projecte.api.mapper.collector.IMappingCollector;
import moze_intel.projecte.api.nss.NSSItem;
import moze_intel.projecte.api.nss.NormalizedSimpleStack;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.ReloadableServerResources;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

@EMCMapper(priority = Integer.MIN_VALUE + 1, requiredMods = {"projecte", "projecte_variant_fix"})
public final class SeedMapper implements IEMCMapper<NormalizedSimpleStack, Long> {
    static Map<String, Long> additions = Map.of();
    static String failure = "";
    static boolean ready = false;
    static Set<ItemInfo> exclusions = Set.of();

    @Override
    public String getName() {
        return "Book and Potion Missing Bases";
    }

    @Override
    public String getTranslationKey() {
        return "projecte_variant_fix.seeds";
    }

    @Override
    public String getDescription() {
        return "Adds only missing, non-excluded base book/potion prices after normal calculation; existing prices are preserved.";
    }

    @Override
    public void addMappings(IMappingCollector<NormalizedSimpleStack, Long> collector,
                            ReloadableServerResources data,
                            RegistryAccess registries,
                            ResourceManager resources) {
        // Reset first, so a disabled or failed run never shows the previous run's results.
        additions = Map.of();
        failure = "";
        ready = false;
        exclusions = Set.of();
        if (!VariantFix.ENABLED.get()) return;
        try {
            Limit limit = new Limit(30);
            BaselineSnapshot baseline = BaselineSnapshot.read(collector, data, registries, resources, new BudgetSettings(), limit);
            // Explicit exclusions are directly pinned non-tag item keys that VariantProcessor
            // supports and whose baseline value is missing or at most zero.
            var active = new HashSet<ItemInfo>();
            for (NormalizedSimpleStack key : baseline.directProtectedKeys) {
                if (!(key instanceof NSSItem item) || item.representsTag()) continue;
                ItemInfo info = ItemInfo.fromNSS(item);
                if (info != null && VariantProcessor.supported(info)
                        && baseline.values.getOrDefault(key, 0L) <= 0L) {
                    active.add(info);
                }
            }
            // More than 512 exclusions aborts the whole run before anything is submitted.
            if (active.size() > 512) {
                throw new IllegalStateException("Too many explicit variant exclusions to synchronize safely");
            }
            var proposed = new LinkedHashMap<NormalizedSimpleStack, Long>();
            var report = new TreeMap<String, Long>();
            var bases = Map.<Item, Long>of(
                    Items.ENCHANTED_BOOK, VariantFix.BOOK_BASE.get(),
                    Items.POTION, VariantFix.POTION_BASE.get(),
                    Items.SPLASH_POTION, VariantFix.SPLASH_BASE.get(),
                    Items.LINGERING_POTION, VariantFix.LINGERING_BASE.get());
            // A base is proposed only when seeding is enabled, the container has no positive
            // baseline value, and no fixed value or overwrite pins that exact key.
            for (var entry : bases.entrySet()) {
                NSSItem key = NSSItem.createItem(entry.getKey());
                if (VariantFix.SEED_BASES.get()
                        && baseline.values.getOrDefault(key, 0L) <= 0L
                        && !baseline.directProtectedKeys.contains(key)) {
                    proposed.put(key, entry.getValue());
                    report.put(key.toString(), entry.getValue());
                }
            }
            // The last budget check comes before the first setValueAfter, so an exhausted budget
            // submits nothing rather than a partial set.
            limit.check();
            for (var proposedEntry : proposed.entrySet()) collector.setValueAfter(proposedEntry.getKey(), proposedEntry.getValue());
            additions = Map.copyOf(report);
            exclusions = Set.copyOf(active);
            ready = true;
            VariantFix.LOG.info("Book/potion fix added {} missing base prices, preserved normal mappings", report.size());
        } catch (Exception exception) {
            failure = exception.toString();
            VariantFix.LOG.error("Book/potion base calculation failed; no base assignments submitted. Existing ProjectE mappings retained.", exception);
        }
    }
}
