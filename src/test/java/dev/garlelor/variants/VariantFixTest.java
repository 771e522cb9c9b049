/*
 * Each test that prices items runs a whole server through start, which writes the server config,
 * the ProjectE mapping settings and a world JSON into a fresh temporary directory, then passes a
 * class path to Main and captures what it prints. Prices are read back through the global
 * IEMCProxy.INSTANCE, and run state through SeedMapper's static fields, so every assertion
 * reflects the most recent start in that test. The last two tests call VariantState and Costs
 * directly, without starting a run.
 */
package dev.garlelor.variants;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import moze_intel.projecte.api.ItemInfo;
import moze_intel.projecte.api.mapper.EMCMapper;
import moze_intel.projecte.api.mapper.collector.IMappingCollector;
import moze_intel.projecte.api.proxy.IEMCProxy;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

class VariantFixTest {
    /**
     * Shared world data: enchantments with a weight and a highest level, effects flagged true when
     * instant, and potions whose entries give an effect name, a number and a duration in ticks.
     * The ghost potion names an effect that the effects table lacks. Each test appends its own
     * entries after this text, so the extra text must begin with a comma.
     */
    static final String WORLD = "'enchantments': {'sharpness': {'weight': 10, 'max_level': 5}, 'mending': {'weight': 2, 'max_level': 1}},"
            + "'effects': {'speed': false, 'instant_health': true}, 'potions': {'swiftness': ['speed/0/3600'], 'strong_swiftness': ['speed/1/1800'],"
            + "'healing': ['instant_health/0/1'], 'ghost': ['ghost/0/20']}";
    /**
     * BOOK leaves its bracket open so a test can append more components before closing it, as BOOK
     * plus ,name=Old] does.
     */
    static final String BOOK = "enchanted_book[minecraft:sharpness=3", HEALING = "potion[minecraft:healing]";

    /** Another mapper at last priority; it requires an absent mod, so it is scanned but never made. */
    @EMCMapper(priority = Integer.MIN_VALUE, requiredMods = "absent")
    static final class LastMapper {}

    /**
     * JUnit gives each test a new directory, so a second start in the same test overwrites the
     * same files.
     */
    @TempDir
    Path run;

    /**
     * Writes the three settings files, then runs Main with the class path, the world file and the
     * run directory. System.out is swapped for a buffer so tests can search the printed output,
     * and the finally block restores the console even when main throws.
     */
    String start(String world, String config, String mapping, String classes) throws Exception {
        Files.createDirectories(run.resolve("config/ProjectE"));
        Files.createDirectories(run.resolve("serverconfig"));
        Files.writeString(run.resolve("serverconfig/projecte-variant-fix-server.toml"), config);
        Files.writeString(run.resolve("config/ProjectE/mapping.toml"), mapping);
        Files.writeString(run.resolve("world.json"), "{" + WORLD + world + "}");
        var out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setOut(new PrintStream(out));
        try {
            Main.main(new String[] {classes, run.resolve("world.json").toString(), run.toString()});
        } finally {
            System.setOut(console);
        }
        return out.toString();
    }

    /**
     * The default run has empty mapping settings and only the main classes, so LastMapper, which
     * is compiled into the test classes, stays out of it.
     */
    String start(String world, String config) throws Exception { return start(world, config, "", "target/classes"); }

    /**
     * Both helpers ask the global proxy, so they answer for whichever start ran last.
     */
    static long emc(String item) { return IEMCProxy.INSTANCE.getValue(ItemInfo.parse(item)); }

    static String persistent(String item) { return IEMCProxy.INSTANCE.getPersistentInfo(ItemInfo.parse(item)).toString(); }

    @Test
    void serverConfigSetsCostsAndFallsBackWhenOutOfRange() throws Exception {
        start("", "commonEnchantmentBaseEmc = 100\npotionEffectMinuteEmc = 0\n");
        // A base of 100 replaces the default enchantment base; sharpness at level 3 costs it times
        // 4, on top of the book's 64.
        assertEquals(64 + 100 * 4, emc(BOOK + "]"));
        // A minute cost of 0 is out of range, so the default 1024 is used for the 3 minutes of
        // swiftness, and the file is rewritten with that default.
        assertEquals(16 + 1024 * 3, emc("potion[swiftness]"));
        assertTrue(Files.readString(run.resolve("serverconfig/projecte-variant-fix-server.toml")).contains("potionEffectMinuteEmc = 1024"));
    }

    @Test
    void suppliesOnlyMissingBasePricesAndRecordsExclusions() throws Exception {
        start(", 'before': {'glass_bottle': 5}, 'after': {'" + HEALING + "': 0, 'lingering_potion': 0, 'enchanted_book[minecraft:mending=1]': 0},"
                + "'conversions': [{'output': 'splash_potion', 'ingredients': {'glass_bottle': 2}}]", "");
        // glass_bottle has a before value and splash_potion a conversion from two bottles, so only
        // the book and potion bases are missing and supplied. The after values of 0 are what the
        // exclusions record.
        assertEquals(Map.of("minecraft:enchanted_book", 64L, "minecraft:potion", 16L), SeedMapper.additions);
        assertEquals("[minecraft:enchanted_book[minecraft:mending=1], minecraft:lingering_potion, minecraft:" + HEALING + "]",
                SeedMapper.exclusions.stream().map(Object::toString).sorted().toList().toString());
        // The excluded mending book stays at 0 even with an extra name.
        assertEquals(0, emc("enchanted_book[minecraft:mending=1,name=Old]"));
        // The splash potion takes 2 × 5 = 10 from its conversion instead of a supplied base, plus
        // 3 minutes of swiftness at 1024 each.
        assertEquals(10 + 3072, emc("splash_potion[swiftness]"));
        assertEquals(0, emc(HEALING));
        assertEquals(0, emc("lingering_potion[swiftness]"));
    }

    @Test
    void pricesEnchantedBooks() throws Exception {
        start(", 'before': {'enchanted_book[minecraft:mending=1]': 500}", "");
        // With no server config the enchantment base is 8192, so sharpness at level 3 adds 8192 ×
        // 4 to the 64 book base. Name and lore on the next line leave that price unchanged.
        assertEquals(64 + 8192 * 4, emc(BOOK + "]"));
        assertEquals(64 + 8192 * 4, emc(BOOK + ",name=Old,lore=Dusty]"));
        // An explicit before value for this variant wins over the computed price, even when a name
        // is added.
        assertEquals(500, emc("enchanted_book[minecraft:mending=1,name=Old]"));
        // Two enchantments add up: the mending part is 40960, which is 8192 × 5.
        assertEquals(64 + 8192 * 4 + 40960, emc(BOOK + ",minecraft:mending=1]"));
        // Refused variants price at 0: a level past max_level 5, an enchantment the world lacks,
        // custom data, and a removed component.
        assertEquals(0, emc("enchanted_book[minecraft:sharpness=6]"));
        assertEquals(0, emc("enchanted_book[minecraft:unknown=1]"));
        assertEquals(0, emc(BOOK + ",custom_data=x]"));
        assertEquals(0, emc(BOOK + ",!minecraft:lore]"));
    }

    @Test
    void pricesPotions() throws Exception {
        start(", 'before': {'potion[swiftness]': 7}", "");
        // The before value of 7 for the plain variant still applies when a name is added.
        assertEquals(7, emc("potion[swiftness,name=Seven]"));
        // The expected 1024 × 2 × 2 pairs the 2 minutes that 1800 ticks round up to with a factor
        // of 2 for the second field, which is 1.
        assertEquals(16 + 1024 * 2 * 2, emc("potion[strong_swiftness]"));
        // Healing's effect is marked instant, so it costs a flat 1024 for its single tick.
        assertEquals(16 + 1024, emc(HEALING));
        // Without a conversion in this run, splash_potion starts from a base of 64.
        assertEquals(64 + 1024 * 3, emc("splash_potion[swiftness]"));
        // By default a custom effect, an unknown potion, and a potion whose effect the world lacks
        // all price at 0.
        assertEquals(0, emc("potion[effect=speed/0/1200]"));
        assertEquals(0, emc("potion[nothing]"));
        assertEquals(0, emc("potion[ghost]"));
        // A second run in the same directory allows custom effects and caps any variant price at
        // 2000.
        start("", "allowCustomPotionEffects = true\nmaximumVariantEmc = 2000\n");
        assertEquals(16 + 1024, emc("potion[effect=speed/0/1200]"));
        assertEquals(0, emc("potion[strong_swiftness]"), "past maximumVariantEmc");
        // A negative duration is refused even when custom effects are allowed.
        assertEquals(0, emc("potion[effect=speed/0/-1]"));
    }

    @Test
    void keepsOnlyTheVariantAsPersistentInfo() throws Exception {
        start("", "");
        // Only the enchantment component is kept; name and lore are dropped, and a book that
        // carries custom data keeps no components at all.
        assertEquals("minecraft:enchanted_book[minecraft:sharpness=3]", persistent(BOOK + ",name=Old,lore=Dusty]"));
        assertEquals("minecraft:enchanted_book", persistent(BOOK + ",custom_data=x]"));
    }

    @Test
    void writesReport() throws Exception {
        start(", 'after': {'" + HEALING + "': 0}", "");
        JsonObject report = JsonParser.parseString(Files.readString(run.resolve("config/projecte-variant-fix/report.json"))).getAsJsonObject();
        assertTrue(report.get("variantPricingReady").getAsBoolean());
        // With no before values in this run, four base assignments are reported as missing.
        assertEquals(4, report.getAsJsonObject("missingBaseAssignments").size());
        assertEquals("[\"minecraft:" + HEALING + "\"]", report.get("explicitVariantExclusions").toString());
        assertEquals(JsonParser.parseString("{'name': 'Book and Potion Variant Fix', 'enabled': true, 'persistent': true}"), report.getAsJsonArray("processors").get(0));
        // The report holds 12 potion entries, and entry index 2 is priced at 256 + 1024 × 3.
        assertEquals(4 * 3, report.getAsJsonArray("potions").size());
        assertEquals(256 + 1024 * 3, report.getAsJsonArray("potions").get(2).getAsJsonObject().get("emc").getAsLong());
    }

    @Test
    void joiningPlayersAndReloadsReachTheClient() throws Exception {
        String out = start(", 'players': ['Alex', 'Steve'], 'after': {'" + HEALING + "': 0}", "");
        String state = "VariantState[ready=true, exclusions=[minecraft:" + HEALING + "]]";
        // Each of the two players receives the ready state twice, and each copy carries the one
        // exclusion.
        assertTrue(out.contains("Alex received [" + state + ", " + state + "]\nSteve received [" + state + ", " + state + "]"), out);
        // A not-ready state sent to a player clears the same static ready flag that the run set.
        PacketDistributor.sendToPlayer(new ServerPlayer("Client", new ArrayList<>()), new VariantState(false, List.of()));
        assertFalse(SeedMapper.ready);
    }

    @Test
    void seedMapperSubmitsNothingWhenTheSnapshotIsUnsafe() throws Exception {
        // Adding the test classes brings LastMapper into the scan at priority Integer.MIN_VALUE.
        // SeedMapper treats that as unsafe, so it supplies nothing and a book prices at 0.
        start("", "", "", "target/classes" + File.pathSeparator + "target/test-classes");
        assertTrue(SeedMapper.failure.contains("Another mapper has last priority"));
        assertFalse(SeedMapper.ready);
        assertEquals(0, emc(BOOK + "]"));
        // 513 exclusions, one more than VariantState accepts, also make the run fail, with no
        // additions.
        start(", 'after': {" + IntStream.range(0, 513).mapToObj(i -> "'potion[name=" + i + "]': 0").collect(Collectors.joining(",")) + "}", "");
        assertTrue(SeedMapper.failure.contains("Too many explicit variant exclusions"));
        assertEquals(Map.of(), SeedMapper.additions);
        // A proxy collector of no known type is refused, with null given for the other three
        // arguments.
        new SeedMapper().addMappings((IMappingCollector) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IMappingCollector.class},
                (proxy, method, arguments) -> null), null, null, null);
        assertTrue(SeedMapper.failure.contains("Unsupported collector"));
    }

    @Test
    void settingsTurnThePricingOff() throws Exception {
        // When disabled, the run supplies nothing and is not ready.
        start("", "enabled = false\n");
        assertEquals(Map.of(), SeedMapper.additions);
        assertFalse(SeedMapper.ready);
        // With supplyMissingBasePrices off, the run is still ready, but a book has no base and
        // prices at 0.
        start("", "supplyMissingBasePrices = false\n");
        assertEquals(Map.of(), SeedMapper.additions);
        assertTrue(SeedMapper.ready);
        assertEquals(0, emc(BOOK + "]"));
        // The mapping table named after the processor turns its persistent components off; books
        // then price at 0 and keep no components.
        start("", "", "['Book and Potion Variant Fix']\npersistent = false\n", "target/classes");
        assertEquals(0, emc(BOOK + "]"));
        assertEquals("minecraft:enchanted_book", persistent(BOOK + "]"));
    }

    @Test
    void variantStateRefusesOver512Exclusions() {
        // A count of 513 is refused both when building a state and when decoding one from a
        // buffer, where the count alone is enough to fail before any item is read.
        assertThrows(IllegalArgumentException.class, () -> new VariantState(true, Collections.nCopies(513, ItemInfo.parse("potion"))));
        var buffer = new RegistryFriendlyByteBuf();
        buffer.writeBoolean(true);
        buffer.writeVarInt(513);
        assertThrows(IllegalArgumentException.class, () -> VariantState.CODEC.decode(buffer));
    }

    @Test
    void costRules() {
        assertEquals(8192 * 4, Costs.enchantment(8192, 10, 3));
        assertEquals(4, Costs.enchantment(1, 3, 1), "10 / 3 rounds up");
        assertEquals(1024 * 2 * 4, Costs.effect(1024, 2, 1201, false), "1201 ticks round up to 2 minutes");
        assertEquals(1024, Costs.effect(1024, 0, 1, true));
        // add gives the sum of the first two only when it fits within the third: 1 + 2 fits within
        // 3.
        assertEquals(3, Costs.add(1, 2, 3));
        // Each case is refused with ArithmeticException: weight 0, level 31, a base that
        // overflows, a second effect field of 16, negative ticks, a sum over its limit of 3, a
        // negative part, and a sum that overflows long.
        for (var refused : new Executable[] {() -> Costs.enchantment(8192, 0, 1), () -> Costs.enchantment(8192, 10, 31),
                () -> Costs.enchantment(Long.MAX_VALUE / 2, 1, 1), () -> Costs.effect(1024, 16, 20, false), () -> Costs.effect(1024, 0, -1, false),
                () -> Costs.add(2, 2, 3), () -> Costs.add(-1, 2, 3), () -> Costs.add(Long.MAX_VALUE, 1, Long.MAX_VALUE)})
            assertThrows(ArithmeticException.class, refused);
    }
}
