// Stand-in for Minecraft's Holder: a registry entry, unbound and without a key when not registered.
package net.minecraft.core;

import java.util.*;

import net.minecraft.resources.*;

public interface Holder<T> {
    T value();
    ResourceLocation id();
    default boolean isBound() { return value() != null; }
    default Optional<ResourceLocation> unwrapKey() { return isBound() ? Optional.of(id()) : Optional.empty(); }
    default String getRegisteredName() { return id().toString(); }

    record Reference<T>(ResourceLocation id, T value) implements Holder<T> {}
}
