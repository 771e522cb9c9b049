// Stand-in for Minecraft's ItemEnchantments: enchantments with their levels.
package net.minecraft.world.item.enchantment;

import java.util.*;

import it.unimi.dsi.fastutil.objects.*;
import net.minecraft.core.*;

public record ItemEnchantments(Object2IntMap<Holder<Enchantment>> levels) {
    public boolean isEmpty() { return levels.isEmpty(); }
    public int size() { return levels.size(); }
    public Set<Object2IntMap.Entry<Holder<Enchantment>>> entrySet() { return levels.object2IntEntrySet(); }
}
