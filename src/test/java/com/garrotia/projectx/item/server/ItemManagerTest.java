package com.garrotia.projectx.item.server;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.google.common.collect.Lists;
import com.google.inject.Guice;
import com.google.inject.Injector;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.server.InvocationException;
import com.garrotia.util.Name;

import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.dungeon.config.DungeonItemConfig;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.pvp.data.PvpConfig;
import com.garrotia.projectx.server.ProjectXServer;

import static org.junit.Assert.assertEquals;

/**
 * The item manager's loadouts, made by the server's own injector: a saved loadout needs a name
 * and free equipment; equipping one needs all its items, each fitting its slot and uncursed, and
 * puts them on and into the current loadout; while equipment is locked (in a pvp game) only a
 * pvp loadout of bound items, under the pvp loadout policy, with gear the game allows, goes on.
 */
public class ItemManagerTest
{
    @BeforeClass public static void createManager ()
        throws Exception
    {
        try (ServerSocket free = new ServerSocket(0, 0, InetAddress.getByName("localhost"))) {
            // the server's command port, moved where it is free
            System.setProperty("port_offset", String.valueOf(free.getLocalPort() - 4000));
        }
        Injector injector = Guice.createInjector(new ProjectXServer.ProjectXModule());
        _itemmgr = injector.getInstance(ItemManager.class);
        ItemConfig helm = new ItemConfig(); // a helm (slot 0) of rarity 2
        helm.setName("helm");
        ((ItemConfig.Original)helm.implementation).rarity = 2;
        injector.getInstance(ConfigManager.class).getGroup(ItemConfig.class).addConfig(helm);
    }

    @AfterClass public static void clearOffset ()
    {
        System.clearProperty("port_offset");
    }

    @Before public void createPlayer ()
    {
        _plobj = new PlayerObject();
        _plobj.knight = new Name("Alda");
        _plobj.equipment = new long[16];
        for (long itemId = 7; itemId <= 8; itemId++) {
            Item item = new Item(new ConfigReference<ItemConfig>("helm"));
            item.setItemId(itemId);
            _plobj.addToItems(item);
        }
        _plobj.setEquipmentAt(7L, 0);
    }

    @Test public void savedLoadoutsGoBackOn ()
        throws Exception
    {
        assertEquals("m.internal_error", call("save", " "));
        assertEquals("ok", call("save", " Main "));
        _plobj.setEquipmentAt(8L, 0);
        assertEquals("ok", call("equip", "MAIN"));
        assertEquals(7L, _plobj.equipment[0]);
        assertEquals(7L, _plobj.loadouts.get("").equipment[0]); // the current loadout follows
        assertEquals("m.internal_error", call("equip", "nope"));
        assertEquals("m.internal_error", call("equip", ""));

        // a helm saved in the armor slot (1) doesn't go back on, nor a cursed one
        _plobj.setEquipmentAt(8L, 1);
        assertEquals("ok", call("save", "odd"));
        assertEquals("m.internal_error", call("equip", "odd"));
        _plobj.items.get(7L).setCursed(true);
        assertEquals("m.internal_error", call("equip", "main"));
        _plobj.items.get(7L).setCursed(false);
        _plobj.removeFromItems(7L);
        assertEquals("m.internal_error", call("equip", "main"));
    }

    @Test public void lockedEquipmentTakesOnlyBoundPvpLoadouts ()
        throws Exception
    {
        assertEquals("ok", call("save", "arena"));
        _plobj.setEquipmentAt(8L, 0);
        _plobj.pvpGame = new PvpConfig();
        _plobj.pvpGame.maxGearRarity = 2;
        _plobj.equipPolicy = PlayerObject.EquipPolicy.PVP_LOADOUT;
        assertEquals("m.internal_error", call("save", "later"));
        assertEquals("m.internal_error", call("pvp", "arena")); // the helm is not bound
        _plobj.items.get(7L).setLocked(true);
        assertEquals("m.internal_error", call("equip", "arena")); // not a pvp loadout
        assertEquals("ok", call("pvp", "arena"));
        _plobj.items.get(7L).setLocked(false);
        assertEquals("m.internal_error", call("equip", "arena")); // no longer bound
        _plobj.items.get(7L).setLocked(true);
        _plobj.pvpGame.maxGearRarity = 1;
        assertEquals("m.internal_error", call("equip", "arena")); // rarity 2 is above the game's
        _plobj.pvpGame.maxGearRarity = 2;
        _plobj.equipPolicy = null;
        assertEquals("m.internal_error", call("equip", "arena"));
        _plobj.equipPolicy = PlayerObject.EquipPolicy.PVP_LOADOUT;
        assertEquals("ok", call("equip", "arena"));
        assertEquals(7L, _plobj.equipment[0]);
    }

    /** Loading keeps two different stackable items that share an inventory index: the later one
     * gives up the index and neither is counted into the other. */
    @Test public void unstackingKeepsDifferentItemsOnOneIndex ()
    {
        ItemConfig core = new ItemConfig(); // stacks up to 5
        core.setName("core");
        ((ItemConfig.Original)core.implementation).maxStack = 5;
        _itemmgr._cfgmgr.getGroup(ItemConfig.class).addConfig(core);
        List<Item> items = Lists.newArrayList();
        for (long itemId = 20; itemId <= 21; itemId++) {
            Item item = new Item(new ConfigReference<ItemConfig>("core"));
            item.setItemId(itemId);
            item.setIndex(0);
            items.add(item);
        }
        items.get(1).setLocked(true);
        _itemmgr.unstackItems(_plobj, items);
        assertEquals(2, items.size());
        assertEquals(1, items.get(0).getCount());
        assertEquals(0, items.get(0).getIndex());
        assertEquals(-1, items.get(1).getIndex());
    }

    /** A stackable quickbar item whose stack there is full goes into a free quickbar slot. */
    @Test public void fullQuickbarStackLeavesFreeSlots ()
    {
        ItemConfig vial = new ItemConfig(); // a quickbar item that stacks up to 3
        vial.setName("vial");
        vial.implementation = new DungeonItemConfig.Vial();
        ((ItemConfig.Original)vial.implementation).maxStack = 3;
        _itemmgr._cfgmgr.getGroup(ItemConfig.class).addConfig(vial);
        Item full = new Item(new ConfigReference<ItemConfig>("vial"));
        full.setItemId(30);
        full.setCount(3);
        full.setIndex(2000);
        _plobj.addToItems(full);
        Item more = new Item(new ConfigReference<ItemConfig>("vial"));
        more.setItemId(31);
        assertEquals(2001, _itemmgr.getFirstAvailableIndex(_plobj, 0, more));
    }

    /** Saves, equips or pvp-flags the named loadout; returns "ok" or the error. */
    protected String call (String what, String name)
    {
        final String[] result = { "no answer" };
        InvocationService.ConfirmListener cl = new InvocationService.ConfirmListener() {
            public void requestProcessed () {
                result[0] = "ok";
            }
            public void requestFailed (String cause) {
                result[0] = cause;
            }
        };
        try {
            if (what.equals("save")) {
                _itemmgr.saveLoadout(_plobj, name, cl);
            } else if (what.equals("equip")) {
                _itemmgr.equipLoadout(_plobj, name, cl);
            } else {
                _itemmgr.setLoadoutPvp(_plobj, name, true, cl);
            }
        } catch (InvocationException ie) {
            result[0] = ie.getMessage();
        }
        return result[0];
    }

    protected static ItemManager _itemmgr;
    protected PlayerObject _plobj;
}
