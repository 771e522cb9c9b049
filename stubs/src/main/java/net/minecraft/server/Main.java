// Stand-in for Minecraft's dedicated server: loads the mod, maps a world file's prices, lets its players join and prints each item's price.
package net.minecraft.server;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;

import com.google.gson.*;
import it.unimi.dsi.fastutil.objects.*;
import moze_intel.projecte.api.*;
import moze_intel.projecte.api.mapper.*;
import moze_intel.projecte.api.mapper.collector.*;
import moze_intel.projecte.api.nss.*;
import moze_intel.projecte.api.proxy.*;
import moze_intel.projecte.emc.*;
import moze_intel.projecte.emc.mappers.*;
import net.minecraft.core.*;
import net.minecraft.core.registries.*;
import net.minecraft.resources.*;
import net.minecraft.server.level.*;
import net.minecraft.server.packs.resources.*;
import net.minecraft.server.players.*;
import net.minecraft.world.effect.*;
import net.minecraft.world.item.alchemy.*;
import net.minecraft.world.item.enchantment.*;
import net.neoforged.bus.api.*;
import net.neoforged.fml.*;
import net.neoforged.fml.common.*;
import net.neoforged.fml.config.*;
import net.neoforged.fml.loading.*;
import net.neoforged.neoforge.common.*;
import net.neoforged.neoforge.event.*;
import net.neoforged.neoforge.network.event.*;
import net.neoforged.neoforgespi.language.*;
import org.objectweb.asm.*;

public final class Main {
    /** Arguments: the mod's classes folders (split like a class path), the world file, the run folder. */
    public static void main(String[] args) throws Exception {
        Path world = Path.of(args.length > 1 ? args[1] : "stubs/world.json"), run = Path.of(args.length > 2 ? args[2] : "run");
        FMLPaths.CONFIGDIR.set(run.resolve("config"));
        var annotations = new ArrayList<ModFileScanData.AnnotationData>();
        for (String folder : (args.length > 0 ? args[0] : "target/classes").split(File.pathSeparator)) scan(Path.of(folder), annotations);
        ModList.get().getAllScanData().clear();
        ModList.get().getAllScanData().add(new ModFileScanData(annotations));

        NeoForge.EVENT_BUS = BusBuilder.builder().build();
        IEventBus modBus = BusBuilder.builder().build();
        for (ModFileScanData.AnnotationData annotation : annotations) {
            if (!annotation.annotationType().equals(Type.getType(Mod.class))) continue;
            ModContainer container = new ModContainer();
            Class.forName(annotation.memberName()).getConstructor(ModContainer.class, IEventBus.class).newInstance(container, modBus);
            for (ModConfig config : container.configs)
                if (config.type() == ModConfig.Type.SERVER) config.spec().load(run.resolve("serverconfig").resolve(config.fileName()));
        }
        // Posted after every mod constructor has run, so each payload type the mod registers is
        // already in PacketDistributor.HANDLERS before any sync event sends to a player.
        modBus.post(new RegisterPayloadHandlersEvent());

        JsonObject json = JsonParser.parseString(Files.readString(world)).getAsJsonObject();
        BuiltInRegistries.MOB_EFFECT = new Registry<>(null);
        BuiltInRegistries.POTION = new Registry<>(null);
        BuiltInRegistries.ENCHANTMENT = new Registry<>(null);
        AbstractNSSTag.TAGS.clear();
        section(json, "effects").forEach((id, instant) -> BuiltInRegistries.MOB_EFFECT.register(ResourceLocation.parse(id), new MobEffect(instant.getAsBoolean())));
        section(json, "potions").forEach((id, effects) -> BuiltInRegistries.POTION.register(ResourceLocation.parse(id),
                new Potion(strings(effects).map(MobEffectInstance::parse).toList())));
        section(json, "enchantments").forEach((id, definition) -> BuiltInRegistries.ENCHANTMENT.register(ResourceLocation.parse(id), new Enchantment(new Enchantment.Definition(
                definition.getAsJsonObject().get("weight").getAsInt(), definition.getAsJsonObject().get("max_level").getAsInt()))));
        section(json, "tags").forEach((id, items) -> AbstractNSSTag.TAGS.put(ResourceLocation.parse(id), strings(items).map(ResourceLocation::parse).toList()));

        // The world and tag mappers come first, ahead of the annotated EMCMapper classes, which
        // ModList.create orders by priority.
        var mappers = new ArrayList<IEMCMapper<NormalizedSimpleStack, Long>>(List.of(worldMapper(json), new TagMapper()));
        mappers.addAll(ModList.get().create(EMCMapper.class));
        EMCMappingHandler.map(mappers);

        var players = new PlayerList(new ArrayList<>());
        strings(json.get("players")).forEach(name -> {
            ServerPlayer player = new ServerPlayer(name, new ArrayList<>());
            players.getPlayers().add(player);
            NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(players, player));
        });
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(players, null));
        players.getPlayers().forEach(player -> System.out.println(player.name() + " received " + player.received()));
        strings(json.get("items")).map(ItemInfo::parse).forEach(info -> System.out.println(
                info + ": EMC " + IEMCProxy.INSTANCE.getValue(info) + ", persistent " + IEMCProxy.INSTANCE.getPersistentInfo(info)));
    }

    /** Feeds the world file's fixed values and conversions. */
    private static IEMCMapper<NormalizedSimpleStack, Long> worldMapper(JsonObject json) {
        return new IEMCMapper<>() {
            public String getName() { return "World"; }
            public String getTranslationKey() { return "world"; }
            public String getDescription() { return "The world file's fixed values and conversions."; }

            public void addMappings(IMappingCollector<NormalizedSimpleStack, Long> collector, ReloadableServerResources data, RegistryAccess registries, ResourceManager resources) {
                section(json, "before").forEach((key, value) -> collector.setValueBefore(key(key), value.getAsLong()));
                section(json, "after").forEach((key, value) -> collector.setValueAfter(key(key), value.getAsLong()));
                for (JsonElement element : json.has("conversions") ? json.getAsJsonArray("conversions") : new JsonArray()) {
                    JsonObject conversion = element.getAsJsonObject();
                    var ingredients = new Object2IntOpenHashMap<NormalizedSimpleStack>();
                    section(conversion, "ingredients").forEach((key, amount) -> ingredients.put(key(key), amount.getAsInt()));
                    int count = conversion.has("count") ? conversion.get("count").getAsInt() : 1;
                    NormalizedSimpleStack output = key(conversion.get("output").getAsString());
                    if (conversion.has("overwrite") && conversion.get("overwrite").getAsBoolean()) collector.setValueFromConversion(count, output, ingredients);
                    else collector.addConversion(count, output, ingredients);
                }
            }
        };
    }

    private static NormalizedSimpleStack key(String text) {
        return text.startsWith("#") ? NSSItem.createTag(ResourceLocation.parse(text.substring(1))) : NSSItem.createItem(ItemInfo.parse(text));
    }

    private static Map<String, JsonElement> section(JsonObject json, String name) { return json.has(name) ? json.getAsJsonObject(name).asMap() : Map.of(); }

    private static Stream<String> strings(JsonElement array) {
        return array == null ? Stream.of() : array.getAsJsonArray().asList().stream().map(JsonElement::getAsString);
    }

    /** Reads the class annotations of each compiled class, with the values written in them. */
    private static void scan(Path folder, List<ModFileScanData.AnnotationData> annotations) throws IOException {
        try (Stream<Path> files = Files.walk(folder)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                ClassReader reader = new ClassReader(Files.readAllBytes(file));
                reader.accept(new ClassVisitor(Opcodes.ASM9) {
                    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                        Map<String, Object> values = new HashMap<>();
                        annotations.add(new ModFileScanData.AnnotationData(Type.getType(descriptor), reader.getClassName().replace('/', '.'), values));
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            public void visit(String key, Object value) { values.put(key, value); }

                            public AnnotationVisitor visitArray(String key) {
                                List<Object> list = new ArrayList<>();
                                values.put(key, list);
                                return new AnnotationVisitor(Opcodes.ASM9) {
                                    public void visit(String unused, Object value) { list.add(value); }
                                };
                            }
                        };
                    }
                }, ClassReader.SKIP_CODE);
            }
        }
    }
}
