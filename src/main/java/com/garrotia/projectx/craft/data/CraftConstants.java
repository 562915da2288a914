/*
 * Fixed price, label and ticket tables for crafting, variants, unbinding and accessory removal,
 * held as interface constants built once when the interface is initialized. The tables link by
 * key: a level or variant number selects a ticket type, and that ticket type selects a price. For
 * example unbind level 3 gives UNBIND_3, which costs 600, and variant 2 gives VARIANTS_2, which
 * costs VARIANT_PRICES[1], 75000.
 */
package com.garrotia.projectx.craft.data;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.garrotia.projectx.item.data.ItemCodes;

/**
 * Every field is implicitly public static final. VARIANT_PRICES must stay declared above
 * VARIANT_TICKETS, since that initializer reads its entries by index. ImmutableMap.of and the
 * Guava builders throw on a duplicate key, so a repeated key fails interface initialization.
 * Looking up a level outside 1 to 5, or a variant outside 1 to 3, returns null.
 */
public interface CraftConstants
{
    /** The prices for variants. */
    int[] VARIANT_PRICES = { 20000, 75000, 225000 };

    /** The names for variants. */
    ImmutableMap<Integer, String> VARIANT_NAMES = variantNames();

    /** The variant ticket prices. */
    ImmutableMap<ItemCodes.TicketType, Integer> VARIANT_TICKETS = ImmutableMap.of(
            ItemCodes.TicketType.VARIANTS_1, VARIANT_PRICES[0],
            ItemCodes.TicketType.VARIANTS_2, VARIANT_PRICES[1],
            ItemCodes.TicketType.VARIANTS_3, VARIANT_PRICES[2]);

    /* The unbind ticket names. */
    ImmutableMap<Integer, String> UNBIND_LABELS = ImmutableMap.<Integer, String>builder()
        .put(1, "Ticket/Unbind/Unbind 1")
        .put(2, "Ticket/Unbind/Unbind 2")
        .put(3, "Ticket/Unbind/Unbind 3")
        .put(4, "Ticket/Unbind/Unbind 4")
        .put(5, "Ticket/Unbind/Unbind 5")
        .build();

    /* The unbind ticket for each level. */
    ImmutableMap<Integer, ItemCodes.TicketType> UNBIND_TICKETS_BY_LEVEL = ImmutableMap
            .<Integer, ItemCodes.TicketType>builder()
        .put(1, ItemCodes.TicketType.UNBIND_1)
        .put(2, ItemCodes.TicketType.UNBIND_2)
        .put(3, ItemCodes.TicketType.UNBIND_3)
        .put(4, ItemCodes.TicketType.UNBIND_4)
        .put(5, ItemCodes.TicketType.UNBIND_5)
        .build();

    /** The prices for unbinding tickets. */
    ImmutableMap<ItemCodes.TicketType, Integer> UNBIND_TICKET_PRICES = ImmutableMap
            .<ItemCodes.TicketType, Integer>builder()
        .put(ItemCodes.TicketType.UNBIND_1, 100)
        .put(ItemCodes.TicketType.UNBIND_2, 200)
        .put(ItemCodes.TicketType.UNBIND_3, 600)
        .put(ItemCodes.TicketType.UNBIND_4, 1800)
        .put(ItemCodes.TicketType.UNBIND_5, 4000)
        .build();

    /** The set of item groups. */
    ImmutableSet<ItemCodes.Group> CRAFT_GROUPS = Sets.immutableEnumSet(
        ItemCodes.Group.SWORD,
        ItemCodes.Group.HANDGUN,
        ItemCodes.Group.BOMB,
        ItemCodes.Group.HELM,
        ItemCodes.Group.ARMOR,
        ItemCodes.Group.SHIELD,
        ItemCodes.Group.TRINKET
    );

    /** The accessory removal labels by location. */
    ImmutableMap<ItemCodes.AccessoryLocation, String> ACCESSORY_REMOVE_LABELS =
            ImmutableMap.<ItemCodes.AccessoryLocation, String>builder()
        .put(ItemCodes.AccessoryLocation.HELM_TOP, "Accessory/Remove/Helm Top")
        .put(ItemCodes.AccessoryLocation.HELM_FRONT, "Accessory/Remove/Helm Front")
        .put(ItemCodes.AccessoryLocation.HELM_BACK, "Accessory/Remove/Helm Back")
        .put(ItemCodes.AccessoryLocation.HELM_SIDE, "Accessory/Remove/Helm Side")
        .put(ItemCodes.AccessoryLocation.ARMOR_FRONT, "Accessory/Remove/Armor Front")
        .put(ItemCodes.AccessoryLocation.ARMOR_BACK, "Accessory/Remove/Armor Back")
        .put(ItemCodes.AccessoryLocation.ARMOR_REAR, "Accessory/Remove/Armor Rear")
        .put(ItemCodes.AccessoryLocation.ARMOR_ANKLE, "Accessory/Remove/Armor Ankle")
        .put(ItemCodes.AccessoryLocation.ARMOR_AURA, "Accessory/Remove/Aura")
        .build();

    /**
     * Returns the variant ticket names.
     */
    static ImmutableMap<Integer, String> variantNames ()
    {
        // this map is built and discarded
        ImmutableMap.of(
            1, "Shop/Variant 1",
            2, "Shop/Variant 2",
            3, "Shop/Variant 3");

        // This returned map is what VARIANT_NAMES holds; its keys 1 to 3 pair with VARIANT_PRICES
        // indexes 0 to 2, so key 3 names the 225000 variant.
        return ImmutableMap.of(
            1, "Ticket/Variants/Variants 1",
            2, "Ticket/Variants/Variants 2",
            3, "Ticket/Variants/Variants 3");
    }
}
