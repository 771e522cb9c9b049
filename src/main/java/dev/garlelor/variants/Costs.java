/*
 * Static EMC cost formulas; out-of-range input or overflow throws ArithmeticException rather than
 * clamping.
 */
package dev.garlelor.variants;

public final class Costs {
    private Costs() {}

    /**
     * ceil(base × 10 / weight), at least 1, doubled per level above I: base 8192, weight 3, level
     * 2 gives 27307 × 2 = 54614.
     */
    public static long enchantment(long base, int weight, int level) {
        if (base <= 0 || weight < 1 || weight > 1024 || level < 1 || level > 30) {
            throw new ArithmeticException("Unsupported enchantment cost parameters");
        }
        long perLevel = Math.max(1L, Math.addExact(Math.multiplyExact(base, 10), weight - 1) / weight);
        return Math.multiplyExact(perLevel, 1L << (level - 1));
    }

    /**
     * Ticks round up to minutes, instant counts one: unit 1024, 3601 ticks, amplifier 1 gives 1024
     * × 4 × 2 = 8192.
     */
    public static long effect(long unit, int amplifier, int durationTicks, boolean instant) {
        if (unit <= 0 || amplifier < 0 || amplifier > 15 || durationTicks < 0 || durationTicks > 1_728_000) {
            throw new ArithmeticException("Unsupported potion effect parameters");
        }
        long minutes = instant ? 1L : Math.max(1L, (durationTicks + 1199L) / 1200L);
        return Math.multiplyExact(Math.multiplyExact(unit, minutes), 1L << amplifier);
    }

    public static long add(long left, long right, long max) {
        long value = Math.addExact(left, right);
        if (left < 0 || right < 0 || value <= 0 || value > max) {
            throw new ArithmeticException("Variant EMC exceeds safe configured range");
        }
        return value;
    }
}
