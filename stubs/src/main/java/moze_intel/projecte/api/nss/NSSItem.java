// Stand-in for ProjectE's NSSItem: an item with its components, or an item tag.
package moze_intel.projecte.api.nss;

import java.util.*;
import java.util.function.*;

import moze_intel.projecte.api.*;
import net.minecraft.core.component.*;
import net.minecraft.core.registries.*;
import net.minecraft.resources.*;
import net.minecraft.world.item.*;

public record NSSItem(ResourceLocation getResourceLocation, DataComponentPatch components, boolean representsTag) implements NSSTag {
    public static NSSItem createItem(Item item) { return createItem(BuiltInRegistries.ITEM.getKey(item)); }
    public static NSSItem createItem(ResourceLocation id) { return new NSSItem(id, DataComponentPatch.EMPTY, false); }
    public static NSSItem createItem(ItemInfo info) { return new NSSItem(info.getItem().id(), info.getComponentsPatch(), false); }
    public static NSSItem createTag(ResourceLocation id) { return new NSSItem(id, DataComponentPatch.EMPTY, true); }

    public void forEachElement(Consumer<NormalizedSimpleStack> action) {
        if (representsTag) AbstractNSSTag.TAGS.getOrDefault(getResourceLocation, List.of()).forEach(id -> action.accept(createItem(id)));
    }

    public String toString() { return (representsTag ? "#" : "") + getResourceLocation + components; }
}
