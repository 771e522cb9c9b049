// Stand-in for Minecraft's registries: entries by id, in registration order; with a factory, an id asked for is registered.
package net.minecraft.core;

import java.util.*;
import java.util.function.*;
import java.util.stream.*;

import net.minecraft.resources.*;

public final class Registry<T> {
    private final Map<ResourceLocation, Holder.Reference<T>> entries = new LinkedHashMap<>();
    private final Supplier<T> factory;

    public Registry(Supplier<T> factory) { this.factory = factory; }

    public Holder.Reference<T> register(ResourceLocation id, T value) {
        Holder.Reference<T> holder = new Holder.Reference<>(id, value);
        entries.put(id, holder);
        return holder;
    }

    /**
     * Here an unknown id is registered when a factory exists, whereas Minecraft's registries never
     * add entries on lookup.
     */
    public Holder.Reference<T> holder(ResourceLocation id) {
        Holder.Reference<T> holder = entries.get(id);
        return holder != null ? holder : factory == null ? new Holder.Reference<>(id, null) : register(id, factory.get());
    }

    public Stream<Holder.Reference<T>> holders() { return entries.values().stream(); }

    public ResourceLocation getKey(T value) {
        return holders().filter(holder -> holder.value() == value).findFirst().map(Holder::id).orElse(null);
    }
}
