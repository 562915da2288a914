package com.garrotia.projectx.dungeon.data.actor;

import com.garrotia.projectx.item.config.ItemConfig;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The dungeoneer's shield regeneration.
 */
public class DungeoneerTest
{
    /** A partly damaged shield regains health on top of what it kept, up to its maximum. */
    @Test
    public void shieldRegenAddsToStoredHealth ()
    {
        Dungeoneer dungeoneer = new Dungeoneer();
        dungeoneer.setShieldMaxHealth(100);
        dungeoneer.setShieldHealth(30);
        dungeoneer.setShieldRegenStarted(1000);
        ItemConfig.Shield shield = new ItemConfig.Shield();
        shield.regenTime = 5000;
        assertEquals(70, dungeoneer.getCurrentShieldHealth(shield, 3000));
        assertEquals(100, dungeoneer.getCurrentShieldHealth(shield, 6000));
    }
}
