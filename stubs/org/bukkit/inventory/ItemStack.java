// Stand-in for the Bukkit API's ItemStack: it carries only the item's NBT compound, which stays null
// until something writes one.
package org.bukkit.inventory;

import java.util.Map;

public class ItemStack {
    /**
     * Bukkit's ItemStack has no such public field.
     */
    public Map<String, Object> nbt;
}
