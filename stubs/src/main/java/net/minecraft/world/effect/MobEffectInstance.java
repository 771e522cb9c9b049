// Stand-in for Minecraft's MobEffectInstance, written as effect/amplifier/ticks (ticks -1: infinite).
package net.minecraft.world.effect;

import net.minecraft.core.*;
import net.minecraft.core.registries.*;
import net.minecraft.resources.*;

public record MobEffectInstance(Holder<MobEffect> getEffect, int getAmplifier, int getDuration) {
    /**
     * Not in Minecraft: reads 'id/amplifier/ticks', such as 'speed/1/200'.
     */
    public static MobEffectInstance parse(String text) {
        String[] parts = text.split("/");
        return new MobEffectInstance(BuiltInRegistries.MOB_EFFECT.holder(ResourceLocation.parse(parts[0])), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }

    public boolean isInfiniteDuration() { return getDuration == -1; }

    public String toString() { return getEffect.getRegisteredName() + "/" + getAmplifier + "/" + getDuration; }
}
