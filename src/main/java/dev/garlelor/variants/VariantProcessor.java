/*
 * Prices enchanted books and the three potion items by their enchantments or potion contents, as a
 * ProjectE data component processor. collectPersistentComponents records that variant component as
 * persistent when the item's patch passes safePatch. recalculateEMC returns 0 for rejected or
 * excluded state. Otherwise it keeps an existing mapped value or reuses a stored value for the
 * plain variant, and as a last step adds a computed variant cost to the bare item's EMC. It reads
 * the shared SeedMapper.ready flag and exclusions set, and the fallback prices need ready to be
 * set.
 */
package dev.garlelor.variants;

import moze_intel.projecte.api.ItemInfo;
import moze_intel.projecte.api.components.DataComponentProcessor;
import moze_intel.projecte.api.components.IDataComponentProcessor;
import moze_intel.projecte.config.MappingConfig;
import moze_intel.projecte.emc.EMCMappingHandler;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;

@DataComponentProcessor(priority = -1_000_000, requiredMods = {"projecte", "projecte_variant_fix"})
public final class VariantProcessor implements IDataComponentProcessor {

    @Override
    public String getName() { return "Book and Potion Variant Fix"; }

    @Override
    public String getTranslationKey() { return "projecte_variant_fix.processor"; }

    @Override
    public String getDescription() {
        return "Preserves enchanted-book enchantments and potion contents; prices missing variants and rejects unknown modified state.";
    }

    @Override
    public boolean hasPersistentComponents() { return true; }

    @Override
    public boolean usePersistentComponents() { return true; }

    static boolean book(final ItemInfo info) {
        return info.getItem().value() == Items.ENCHANTED_BOOK;
    }

    static boolean potion(final ItemInfo info) {
        var item = info.getItem().value();
        return item == Items.POTION || item == Items.SPLASH_POTION || item == Items.LINGERING_POTION;
    }

    static boolean supported(final ItemInfo info) {
        return book(info) || potion(info);
    }

    // Keeps only the variant component and drops name, lore and anything else, so lookups match
    // the plain variant. Any item that is not a book takes the potion branch, so callers pass only
    // supported items.
    static ItemInfo withoutCosmetics(final ItemInfo info) {
        var builder = DataComponentPatch.builder();
        if (book(info)) {
            var value = info.getOrNull(DataComponents.STORED_ENCHANTMENTS);
            if (value != null) builder.set(DataComponents.STORED_ENCHANTMENTS, value);
        } else {
            var value = info.getOrNull(DataComponents.POTION_CONTENTS);
            if (value != null) builder.set(DataComponents.POTION_CONTENTS, value);
        }
        return ItemInfo.fromItem(info.getItem(), builder.build());
    }

    // Only name, lore and the item's own variant component may be modified; removals are never allowed.
    static boolean safePatch(final ItemInfo info) {
        for (var entry : info.getComponentsPatch().entrySet()) {
            DataComponentType<?> type = entry.getKey();
            // An empty value in a patch entry marks a removed component, which fails the check at
            // once.
            if (entry.getValue().isEmpty()) return false;
            if (type == DataComponents.CUSTOM_NAME || type == DataComponents.LORE
                || (book(info) && type == DataComponents.STORED_ENCHANTMENTS)
                || (potion(info) && type == DataComponents.POTION_CONTENTS)) continue;
            return false;
        }
        return true;
    }

    @Override
    public void collectPersistentComponents(final ItemInfo info, final DataComponentPatch.Builder builder) {
        // Unsupported items and items with unsafe patches get no persistent component, so the EMC
        // mapper never sees them as distinct variants.
        if (!VariantFix.ENABLED.get() || !supported(info) || !safePatch(info)) return;
        if (book(info)) {
            var value = info.getOrNull(DataComponents.STORED_ENCHANTMENTS);
            // A book with an empty enchantment set records nothing and is mapped like a bare book.
            if (value != null && !value.isEmpty()) builder.set(DataComponents.STORED_ENCHANTMENTS, value);
        } else {
            var value = info.getOrNull(DataComponents.POTION_CONTENTS);
            if (value != null) builder.set(DataComponents.POTION_CONTENTS, value);
        }
    }

    @Override
    public long recalculateEMC(final ItemInfo info, final long current) throws ArithmeticException {
        // Order matters here: disabled or unsupported items pass through unchanged, while unsafe
        // patches, exclusions of either form, and persistent components turned off in the config
        // all price at 0.
        if (!VariantFix.ENABLED.get() || !supported(info)) return current;
        if (!safePatch(info)) return 0L;
        var semantic = withoutCosmetics(info);
        if (SeedMapper.exclusions.contains(info) || SeedMapper.exclusions.contains(semantic)) return 0L;
        if (!MappingConfig.hasPersistent(this)) return 0L;

        if (book(info)) {
            var enchants = info.getOrNull(DataComponents.STORED_ENCHANTMENTS);
            if (enchants == null || enchants.isEmpty()) return current;
            // More than 32 enchantments prices at 0 without summing any cost.
            if (enchants.size() > 32) return 0L;
            long variant = 0L;
            for (var entry : enchants.entrySet()) {
                var holder = entry.getKey();
                int level = entry.getIntValue();
                // Each level must lie from 1 to the smaller of the enchantment's max level and 30,
                // and the enchantment must be registered, or the whole book prices at 0.
                if (!holder.isBound() || holder.unwrapKey().isEmpty() || level < 1
                    || level > holder.value().getMaxLevel() || level > 30) return 0L;
                // addExact throws ArithmeticException on overflow, which the method declares to
                // callers.
                variant = Math.addExact(variant, Costs.enchantment(
                    VariantFix.BOOK_UNIT.get(), holder.value().definition().weight(), level));
            }
            // The cost loop still runs first, so an invalid book prices at 0 even when a mapping
            // already exists.
            if (EMCMappingHandler.hasEmcValue(info)) return current;
            long explicit = EMCMappingHandler.getStoredEmcValue(semantic);
            if (explicit > 0L) return explicit;
            // The base-plus-cost fallback needs SeedMapper to be ready and the bare item not
            // excluded.
            if (!SeedMapper.ready || SeedMapper.exclusions.contains(info.itemOnly())) return 0L;
            long base = EMCMappingHandler.getStoredEmcValue(info.itemOnly());
            // A bare item with no EMC prices at 0. Otherwise Costs.add combines base and variant
            // with MAX_EMC as its limit, and the result never drops below current.
            return base <= 0L ? 0L
                : Math.max(current, Costs.add(base, variant, VariantFix.MAX_EMC.get()));
        }

        var contents = info.getOrNull(DataComponents.POTION_CONTENTS);
        if (contents == null) return current;
        // A named potion that is unbound or has no registry key prices at 0.
        if (contents.potion().isPresent()
            && (!contents.potion().get().isBound() || contents.potion().get().unwrapKey().isEmpty())) return 0L;
        if (!contents.customEffects().isEmpty() && !VariantFix.CUSTOM_EFFECTS.get()) return 0L;
        long variant = 0L;
        int count = 0;
        for (var effect : contents.getAllEffects()) {
            // count is raised before the test, so a 33rd effect prices the potion at 0, as do
            // unregistered or infinite-duration effects.
            if (++count > 32 || !effect.getEffect().isBound()
                || effect.getEffect().unwrapKey().isEmpty() || effect.isInfiniteDuration()) return 0L;
            variant = Math.addExact(variant, Costs.effect(VariantFix.POTION_UNIT.get(),
                effect.getAmplifier(), effect.getDuration(), effect.getEffect().value().isInstantenous()));
        }
        if (EMCMappingHandler.hasEmcValue(info)) return current;
        if (!SeedMapper.ready) return 0L;
        // A standard stack of the same potion on this item gives the canonical price. It is used
        // directly only when there are no custom effects.
        if (contents.potion().isPresent()) {
            var canonical = ItemInfo.fromStack(PotionContents.createItemStack(info.getItem().value(),
                contents.potion().get()));
            if (SeedMapper.exclusions.contains(canonical)) return 0L;
            long canonicalValue = EMCMappingHandler.getStoredEmcValue(canonical);
            if (contents.customEffects().isEmpty() && canonicalValue > 0L) return canonicalValue;
        }
        long base = EMCMappingHandler.getStoredEmcValue(info.itemOnly());
        // The exclusion check comes after the lookup but still forces 0 for an excluded bare item.
        if (SeedMapper.exclusions.contains(info.itemOnly()) || base <= 0L) return 0L;
        return Math.max(current, Costs.add(base, variant, VariantFix.MAX_EMC.get()));
    }
}
