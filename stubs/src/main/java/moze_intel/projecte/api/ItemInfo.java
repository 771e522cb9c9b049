// Stand-in for ProjectE's ItemInfo: an item with its component patch, written as id[entries].
package moze_intel.projecte.api;

import java.util.*;

import moze_intel.projecte.api.nss.*;
import net.minecraft.core.*;
import net.minecraft.core.component.*;
import net.minecraft.core.registries.*;
import net.minecraft.network.*;
import net.minecraft.network.codec.*;
import net.minecraft.resources.*;
import net.minecraft.world.item.*;

public record ItemInfo(Holder<Item> getItem, DataComponentPatch getComponentsPatch) {
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemInfo> STREAM_CODEC = new StreamCodec<>() {
        public ItemInfo decode(RegistryFriendlyByteBuf buffer) { return parse(buffer.readUtf()); }
        public void encode(RegistryFriendlyByteBuf buffer, ItemInfo info) { buffer.writeUtf(info.toString()); }
    };

    public static ItemInfo parse(String text) {
        int open = text.indexOf('[');
        return new ItemInfo(BuiltInRegistries.ITEM.holder(ResourceLocation.parse(open < 0 ? text : text.substring(0, open))),
                open < 0 ? DataComponentPatch.EMPTY : DataComponentPatch.parse(text.substring(open + 1, text.length() - 1)));
    }

    public static ItemInfo fromItem(Holder<Item> item, DataComponentPatch patch) { return new ItemInfo(item, patch); }

    public static ItemInfo fromStack(ItemStack stack) {
        return new ItemInfo(BuiltInRegistries.ITEM.holder(BuiltInRegistries.ITEM.getKey(stack.item())), stack.components());
    }

    public static ItemInfo fromNSS(NSSItem item) {
        return item.representsTag() ? null : new ItemInfo(BuiltInRegistries.ITEM.holder(item.getResourceLocation()), item.components());
    }

    @SuppressWarnings("unchecked")
    public <T> T getOrNull(DataComponentType<T> type) {
        Optional<?> value = getComponentsPatch.map().get(type);
        return value == null ? null : (T) value.orElse(null);
    }

    public ItemInfo itemOnly() { return new ItemInfo(getItem, DataComponentPatch.EMPTY); }

    public String toString() { return getItem.getRegisteredName() + getComponentsPatch; }
}
