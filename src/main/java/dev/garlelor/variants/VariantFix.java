/*
 * Mod entry point that defines the server config, registers the client-bound VariantState payload
 * and listens for two game events. After each ProjectE remap it writes a JSON diagnostics report.
 * The report covers SeedMapper's static results, the state of each VariantProcessor, and the EMC
 * of every registered potion in each container; failures there are only logged. On each datapack
 * sync it sends the current VariantState to the syncing player, or to every online player.
 */
package dev.garlelor.variants;

import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import moze_intel.projecte.api.ItemInfo;
import moze_intel.projecte.api.components.IDataComponentProcessor;
import moze_intel.projecte.api.event.EMCRemapEvent;
import moze_intel.projecte.api.proxy.IEMCProxy;
import moze_intel.projecte.config.MappingConfig;
import moze_intel.projecte.emc.EMCMappingHandler;
import moze_intel.projecte.emc.components.DataComponentManager;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.slf4j.Logger;

@Mod("projecte_variant_fix")
public final class VariantFix {
    static final Logger LOG = LogUtils.getLogger();
    static final ModConfigSpec SPEC;
    static final ModConfigSpec.BooleanValue ENABLED, CUSTOM_EFFECTS, SEED_BASES;
    static final ModConfigSpec.LongValue BOOK_UNIT, POTION_UNIT, BOOK_BASE, POTION_BASE, SPLASH_BASE, LINGERING_BASE, MAX_EMC;

    static {
        // Built once at class load; each range bounds what the config file may hold, for example 1
        // to one billion for base prices.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        ENABLED = b.comment("Preserve and price enchanted books and potion variants. Restart after changes.")
                .define("enabled", true);
        CUSTOM_EFFECTS = b.comment("Allow command/custom-effect potions. Riskier; disabled by default. Named registered mod potions are supported without this.")
                .define("allowCustomPotionEffects", false);
        SEED_BASES = b.comment("Supply missing base prices for enchanted books and potion containers. Existing values and explicit exclusions take precedence.")
                .define("supplyMissingBasePrices", true);
        BOOK_UNIT = b.comment("Level-I common enchantment surcharge. Rarer enchantments cost more; each additional level doubles the surcharge. Multiple enchantments add.")
                .defineInRange("commonEnchantmentBaseEmc", 8192L, 1L, 1_000_000_000L);
        POTION_UNIT = b.comment("Fallback cost per effect and minute (rounded up), doubled per amplifier. Existing exact variant prices are preserved.")
                .defineInRange("potionEffectMinuteEmc", 1024L, 1L, 1_000_000_000L);
        BOOK_BASE = b.defineInRange("missingEnchantedBookBaseEmc", 64L, 1L, 1_000_000_000L);
        POTION_BASE = b.defineInRange("missingPotionBaseEmc", 16L, 1L, 1_000_000_000L);
        SPLASH_BASE = b.defineInRange("missingSplashPotionBaseEmc", 64L, 1L, 1_000_000_000L);
        LINGERING_BASE = b.defineInRange("missingLingeringPotionBaseEmc", 256L, 1L, 1_000_000_000L);
        MAX_EMC = b.comment("Reject calculated costs above this ceiling rather than clamping them to a cheap price.")
                .defineInRange("maximumVariantEmc", 1_000_000_000_000_000L, 1L, Long.MAX_VALUE);
        SPEC = b.build();
    }

    public VariantFix(ModContainer container, IEventBus modBus) {
        // Registered as a SERVER config under this file name; SPEC is already built by the static
        // block.
        container.registerConfig(ModConfig.Type.SERVER, SPEC, "projecte-variant-fix-server.toml");
        // Registrar version "1"; VariantState goes server to client only, and each received
        // instance applies itself.
        modBus.addListener((RegisterPayloadHandlersEvent event) ->
                event.registrar("1").playToClient(VariantState.TYPE, VariantState.CODEC, (data, context) -> data.apply()));
        NeoForge.EVENT_BUS.addListener(this::remapped);
        // LOWEST priority runs sync after other listeners of the same event.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, this::sync);
    }

    /**
     * Report only: it reads state and writes report.json under the config directory, never
     * changing mappings. Any exception, including the 10,000-entry cap below, is logged and leaves
     * no new file.
     */
    void remapped(EMCRemapEvent event) {
        try {
            var report = new LinkedHashMap<String, Object>();
            report.put("enabled", ENABLED.get());
            report.put("missingBaseAssignments", SeedMapper.additions);
            report.put("mappingFailure", SeedMapper.failure);
            report.put("variantPricingReady", SeedMapper.ready);
            // Exclusions are written as sorted strings, so the list order does not depend on set
            // iteration order.
            report.put("explicitVariantExclusions", SeedMapper.exclusions.stream().map(Object::toString).sorted().toList());
            var processors = new ArrayList<Map<String, Object>>();
            // Only VariantProcessor instances are reported, and an error is logged when the fix is
            // enabled but ProjectE has that processor disabled or not persistent.
            for (IDataComponentProcessor processor : DataComponentManager.loadProcessors()) {
                if (processor instanceof VariantProcessor) {
                    var state = Map.<String, Object>of(
                            "name", processor.getName(),
                            "enabled", MappingConfig.isEnabled(processor),
                            "persistent", MappingConfig.hasPersistent(processor));
                    processors.add(state);
                    if (ENABLED.get() && (!MappingConfig.isEnabled(processor) || !MappingConfig.hasPersistent(processor)))
                        LOG.error("ProjectE variant fix is incomplete: {}. Enable BOTH enabled and persistent for this processor in ProjectE mapping.toml.", state);
                }
            }
            report.put("processors", processors);
            var potions = new ArrayList<Map<String, Object>>();
            // One entry for each registered potion and container, so three per potion; the source
            // label only tells whether ProjectE has a value for that exact stack.
            for (Holder.Reference<Potion> holder : BuiltInRegistries.POTION.holders().toList()) {
                for (Item item : List.of(Items.POTION, Items.SPLASH_POTION, Items.LINGERING_POTION)) {
                    ItemInfo info = ItemInfo.fromStack(PotionContents.createItemStack(item, holder));
                    var variant = new LinkedHashMap<String, Object>();
                    variant.put("item", BuiltInRegistries.ITEM.getKey(item).toString());
                    variant.put("potion", holder.getRegisteredName());
                    variant.put("emc", IEMCProxy.INSTANCE.getValue(info));
                    variant.put("source", EMCMappingHandler.hasEmcValue(info) ? "existing exact ProjectE mapping" : "configurable effect fallback (or unresolved)");
                    // True when ProjectE's persistent form of the stack equals the stack itself.
                    variant.put("persistent", IEMCProxy.INSTANCE.getPersistentInfo(info).equals(info));
                    potions.add(variant);
                    // Exceeding 10,000 entries aborts before the file write.
                    if (potions.size() > 10_000)
                        throw new IllegalStateException("Potion report limit reached");
                }
            }
            report.put("potions", potions);
            Path folder = FMLPaths.CONFIGDIR.get().resolve("projecte-variant-fix");
            Files.createDirectories(folder);
            Files.writeString(folder.resolve("report.json"), new GsonBuilder().setPrettyPrinting().create().toJson(report));
            LOG.info("ProjectE variant fix report written: {} potion/container variants. Enchantment persistence/pricing is limited to enchanted books.", potions.size());
        } catch (Exception exception) {
            LOG.error("Could not write ProjectE variant fix diagnostics; native mappings were not replaced", exception);
        }
    }

    /**
     * A non-null player means one player is syncing and only that player is sent the payload;
     * otherwise every online player is sent it.
     */
    void sync(OnDatapackSyncEvent event) {
        VariantState payload = VariantState.current();
        if (event.getPlayer() != null) PacketDistributor.sendToPlayer(event.getPlayer(), payload);
        else for (ServerPlayer player : event.getPlayerList().getPlayers())
            PacketDistributor.sendToPlayer(player, payload);
    }
}
