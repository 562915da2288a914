package com.garrotia.projectx.item.config;

import org.junit.Test;

import com.garrotia.projectx.item.data.EquipmentModifiers;
import com.garrotia.projectx.item.data.ItemCodes.ItemBonus;

import static org.junit.Assert.assertEquals;

/**
 * The bonuses that an item's level adds: the health, defense and speed shown in the forge and
 * tooltips and used in the damage rules.
 */
public class LevelConfigTest
{
    /** Health from the given depth on (a stepped bonus gives 40 a step); defense increases and
     * scales, each child of a compound level taking the one before's result. */
    @Test
    @SuppressWarnings("deprecation")
    public void healthAndDefenseBonuses ()
    {
        LevelConfig.HealthBonus deep = new LevelConfig.HealthBonus();
        deep.health = 25;
        deep.minDepth = 10;
        LevelConfig.HealthBonus penalty = new LevelConfig.HealthBonus();
        penalty.bonus = ItemBonus.HIGH;
        penalty.positive = false;
        LevelConfig.Compound health = new LevelConfig.Compound();
        health.levels = new LevelConfig[] { deep, penalty };
        // The negative HIGH step takes 120 (three steps of 40) at every depth. The deep bonus
        // joins only from depth 10.
        assertEquals(-120, health.healthIncrease(9));
        assertEquals(25 - 120, health.healthIncrease(10));

        LevelConfig.DefenseIncrease increase = new LevelConfig.DefenseIncrease();
        increase.defense = 5;
        LevelConfig.DefenseBonus scale = new LevelConfig.DefenseBonus();
        scale.defense = 0.1f;
        // Zero defense stays zero.
        assertEquals(0f, increase.modifyDefense(0f), 0f);
        LevelConfig.Compound defense = new LevelConfig.Compound();
        defense.levels = new LevelConfig[] { scale, increase };
        // Scale first, then increase: 50 × 1.1 = 55, plus 5 is 60.
        assertEquals(60f, defense.modifyDefense(50f, null, null, 30, 1), 1e-4f);
        defense.levels = new LevelConfig[] { increase, scale };
        // Increase first, then scale: 55 × 1.1 = 60.5, so the order of the children matters.
        assertEquals(60.5f, defense.modifyDefense(50f), 1e-4f);
    }

    /** A weapon class level applies its level only to attacks with that very weapon class. */
    @Test
    public void weaponClassLevelAppliesToItsWeaponOnly ()
    {
        LevelConfig.AttackSpeedChange speed = new LevelConfig.AttackSpeedChange();
        speed.bonus = ItemBonus.MEDIUM;
        LevelConfig.WeaponClass level = new LevelConfig.WeaponClass();
        level.weaponClass = LevelConfig.Weapons.HANDGUN;
        level.level = speed;

        EquipmentModifiers modifiers = new EquipmentModifiers();
        level.applyModifiers(modifiers, LevelConfig.Weapons.SWORD);
        level.applyModifiers(modifiers, null);
        // Neither another weapon class nor a missing one changes the modifiers.
        assertEquals(0f, modifiers.attackSpeed, 0f);
        level.applyModifiers(modifiers, LevelConfig.Weapons.HANDGUN);
        level.updateModifiers(modifiers, ItemConfig.Handgun.class);
        // 0.16 is the MEDIUM step.
        assertEquals(0.16f, modifiers.attackSpeed, 1e-6f);
        assertEquals(LevelConfig.Weapons.BOMB, LevelConfig.Weapons.forClass(ItemConfig.Bomb.class));
    }
}
