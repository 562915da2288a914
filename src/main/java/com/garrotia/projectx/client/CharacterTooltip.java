/*
 * Builds the character-window tooltip: for a weapon slot it shows attack bars and the weapon's
 * status pills, and for the gear (slot -1) it shows defense and status-resistance bars, then in
 * both cases appends bonus and penalty pills. Each bar has two widths, one from the item's current
 * level and one from its maximum ("potential"), computed by the two-level updateModifiers pair.
 * update() clears and rebuilds the pill container, so callers invoke it again after any equipment
 * change. Each build path creates fresh EquipmentModifiers and CompositeDamageModifier objects,
 * because updateModifiers adds into whatever it is given.
 */
package com.garrotia.projectx.client;

import com.google.common.collect.Lists;
import com.garrotia.config.ConfigManager;
import com.garrotia.expr.MutableFloat;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.dungeon.data.PartyObject;
import com.garrotia.projectx.dungeon.data.StatusCondition;
import com.garrotia.projectx.dungeon.util.CompositeDamageModifier;
import com.garrotia.projectx.dungeon.util.DamageSummary;
import com.garrotia.projectx.dungeon.util.DamageUtil;
import com.garrotia.projectx.dungeon.util.DungeoneerAdvancer;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.config.LevelConfig;
import com.garrotia.projectx.item.data.EquipmentModifiers;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

import java.util.List;
import java.util.Map;

/**
 * Displays a tooltip for the player character window, containing information about anything from
 * equipment to the character's stats.
 */
public class CharacterTooltip extends UserInterface
    implements ItemCodes
{
    /**
     * Creates a status pill for the specified condition with the given resistance values.
     */
    public static UserInterface createStatusPill (
        ProjectXContext ctx, MessageBundle msgs, StatusCondition sc, int res, int mres)
    {
        // Each bar width is the magnitude plus 8, capped at 82, and stays 0 on the other side's
        // sign; for example res 3 gives bonus 11 and penalty 0, while res -100 gives penalty 82.
        // Current and maximum resistances are scaled independently.
        int bonus = (res > 0) ? Math.min(res + 8, 82) : 0;
        int mbonus = (mres > 0) ? Math.min(mres + 8, 82) : 0;
        int penalty = (res < 0) ? Math.min(-res + 8, 82) : 0;
        int mpenalty = (mres < 0) ? Math.min(-mres + 8, 82) : 0;
        return new UserInterface(ctx, "ui/window/tooltip_parts/stat_bar.dat",
            "Icon", sc.icon(), "Stat Label", msgs.get(sc.key()),
            "Alignment", "Center", "Bonus Width", bonus, "Bonus Potential Width", mbonus,
            "Penalty Width", penalty, "Penalty Potential Width", mpenalty);
    }

    /**
     * Creates a tooltip for the gear (-1) or a particular weapon slot.
     */
    public CharacterTooltip (ProjectXContext ctx, int weapon)
    {
        // The tooltip is titled with the player's knight, whatever slot it describes.
        super(ctx, "ui/window/tooltip_character.dat", "Name",
            ctx.getPlayerObject().knight.toString());

        _ctx = ctx;
        _msgs = _ctx.getMessageManager().getBundle("item");
        _weapon = weapon;

        // Slots are shown one-based, so _weapon 0 is labelled as slot 1.
        String key = (_weapon == -1) ? "m.gear" : MessageBundle.tcompose("m.weapon_slot", _weapon + 1);
        ((Label)getComponent("tooltip_type")).setText(_msgs.xlate(key));

        // _pills must be assigned before update() runs, since update() fills it.
        _pills = (Container)getComponent("tooltip_pills");
        update();
    }

    /**
     * Updates the tooltip after making an equipment change.
     */
    public void update ()
    {
        // Clearing first keeps repeated updates from stacking duplicate pills.
        _pills.removeAll();

        if (_weapon != -1) {
            createDamagePills(_pills);
        } else {
            createDefensePills(_pills);
        }
        createBonusPills(_pills);
    }

    /**
     * Creates the container for gear and status defense stats.
     */
    protected void createDefensePills (Container pills)
    {
        PlayerObject plobj = _ctx.getPlayerObject();

        UserInterface defenseUI = new UserInterface(_ctx,
            "ui/window/tooltip_parts/container_stats.dat",
            "Stat Title", _msgs.get("t.defense_power"));
        // Bars are appended after the component at index 1 of the template's stats container is
        // removed.
        Container cont = (Container)defenseUI.getComponent("stats");
        cont.remove(1);

        ConfigManager cfgmgr = _ctx.getConfigManager();
        // A type gets a bar only when its current or maximum defense is positive; otherwise it is
        // omitted rather than drawn empty.
        for (DamageSummary.DamageType dt : compareDamageTypes) {
            // scale the defense values to bar widths
            float def = 0.375f * DamageUtil.getDefenseValue(plobj, dt, cfgmgr, false);
            float mdef = 0.375f * DamageUtil.getDefenseValue(plobj, dt, cfgmgr, true);
            if (def > 0 || mdef > 0) {
                String name = dt.toString().toLowerCase();
                // Width is 14 plus the scaled value, capped at 164; a defense of 100 scales to
                // 37.5 and gives 51, and any defense of 400 or more hits the cap.
                int value = Math.min((int)(def > 0 ? 14 + def : 0), 164);
                int max = Math.min((int)(mdef > 0 ? 14 + mdef : 0), 164);
                UserInterface stat = new UserInterface(_ctx, "ui/window/tooltip_parts/stat_bar.dat",
                    "Icon", "ui/icon/stats/defense_" + name + ".png", "Stat Label", _msgs.get("t." + name),
                    "Alignment", "Left", "Bonus Width", value, "Bonus Potential Width", max);
                cont.add(stat);
            }
        }
        // The defense container is added even if it ends up with no bars.
        pills.add(defenseUI);

        UserInterface statusUI = new UserInterface(_ctx,
            "ui/window/tooltip_parts/container_stats.dat",
            "Stat Title", _msgs.get("t.status_resist"));
        cont = (Container)statusUI.getComponent("stats");
        cont.remove(1);
        // Disabled conditions are skipped, and enabled ones appear only when their current or
        // maximum resistance is nonzero.
        for (StatusCondition sc : StatusCondition.values()) {
            if (!sc.isEnabled()) {
                continue;
            }
            int res = DamageUtil.getResist(plobj, sc.mask(), cfgmgr, false);
            int mres = DamageUtil.getResist(plobj, sc.mask(), cfgmgr, true);
            if (res != 0 || mres != 0) {
                cont.add(createStatusPill(_ctx, _msgs, sc, res, mres));
            }
        }
        // The resistance container is added only when at least one pill was created.
        if (cont.getComponentCount() > 0) {
            pills.add(statusUI);
        }
    }

    /**
     * Creates the container for weapon attack damage stats.
     */
    protected void createDamagePills (Container pills)
    {
        PlayerObject plobj = _ctx.getPlayerObject();

        UserInterface attackUI = new UserInterface(_ctx,
            "ui/window/tooltip_parts/container_stats.dat",
            "Stat Title", _msgs.get("t.attack_power"));
        Container cont = (Container)attackUI.getComponent("stats");
        cont.remove(1);

        DamageSummary summary = new DamageSummary();

        ConfigManager cfgmgr = _ctx.getConfigManager();
        // The slot must hold an item whose original config is a weapon, or the cast fails.
        LevelItem item = plobj.getEquipmentItem(WEAPON_SLOTS[_weapon]);
        ItemConfig.Weapon weapon = (ItemConfig.Weapon)item.getOriginal(cfgmgr);
        weapon.populateDamageSummary(_ctx, summary);

        // The clone is taken before any modifier is applied, so both summaries start from the
        // weapon's same base damage.
        DamageSummary msummary = summary.clone();

        EquipmentModifiers emod = new EquipmentModifiers();
        EquipmentModifiers memod = new EquipmentModifiers();
        CompositeDamageModifier dmod = new CompositeDamageModifier();
        CompositeDamageModifier mdmod = new CompositeDamageModifier();
        // The same item is read twice: false selects the current level config and true the maximum
        // one, filling the current and potential modifier sets.
        updateModifiers(emod, dmod, item, false);
        updateModifiers(memod, mdmod, item, true);
        dmod.modifyDamage(summary, 30, weapon.getClass(), false);
        mdmod.modifyDamage(msummary, 30, weapon.getClass(), false);
        DamageSummary.Total total = summary.getGrandTotal();
        DamageSummary.Total mtotal = msummary.getGrandTotal();

        for (DamageSummary.DamageType type : compareDamageTypes) {
            // scale the damage values to bar widths
            float damage = 0.41666666f * total.damage.fetch(type).value;
            float mdamage = 0.41666666f * mtotal.damage.fetch(type).value;
            if (damage > 0.0f || mdamage > 0.0f) {
                String name = type.toString().toLowerCase();
                int value = Math.min((int)(damage > 0 ? 14 + damage : 0), 164);
                int max = Math.min((int)(mdamage > 0 ? 14 + mdamage : 0), 164);
                UserInterface stat = new UserInterface(
                    _ctx, "ui/window/tooltip_parts/stat_bar.dat",
                    "Icon", "ui/icon/stats/attack_" + name + ".png", "Stat Label", _msgs.get("t." + name),
                    "Alignment", "Left", "Bonus Width", value, "Bonus Potential Width", max);
                cont.add(stat);
            }
        }

        // the attack speed range is limited by SPEED.capped(attackSpeed)
        float attackSpeed = 1 + ItemValueKey.SPEED.capped(emod.attackSpeed);
        // Speed width is displaySpeed times (1 plus capped attack-speed bonus) times 15, plus 14,
        // capped at 164; displaySpeed 2 with no bonus gives 44.
        int value = Math.min((int)(weapon.displaySpeed * attackSpeed * 15f) + 14, 164);
        attackSpeed = 1 + ItemValueKey.SPEED.capped(memod.attackSpeed);
        int max = Math.min((int)(weapon.displaySpeed * attackSpeed * 15f) + 14, 164);
        UserInterface stat = new UserInterface(_ctx, "ui/window/tooltip_parts/stat_bar.dat",
            "Icon", "ui/icon/stats/attack_speed.png", "Stat Label", _msgs.get("t.speed"),
            "Alignment", "Left", "Bonus Width", value, "Bonus Potential Width", max);
        // The speed bar is always added, so the size check below passes only if some other
        // component is present as well.
        cont.add(stat);

        // add the container only if it holds more than one component
        if (cont.getComponentCount() > 1) {
            pills.add(attackUI);
        }

        // add individual status effects if the weapon has them
        List<Component> spills = Lists.newArrayList();
        // Status pills are added straight to the tooltip, outside the attack container.
        weapon.addStatusValues(_ctx, _msgs, spills);
        for (Component comp : spills) {
            pills.add(comp);
        }
    }

    /**
     * Creates a list of bonus pill descriptions for this item, with the weapons available to
     * this knight.
     */
    protected void createBonusPills (Container pills)
    {
        PlayerObject plobj = _ctx.getPlayerObject();
        EquipmentModifiers emod = new EquipmentModifiers();
        CompositeDamageModifier dmod = new CompositeDamageModifier();
        ConfigManager cfgmgr = _ctx.getConfigManager();

        Class wclass = null;
        // For a weapon tooltip, modifiers come from the weapon at its current level plus the gear
        // evaluated for that weapon's class.
        if (_weapon != -1) {
            LevelItem item = plobj.getEquipmentItem(WEAPON_SLOTS[_weapon]);
            ItemConfig.Weapon weapon = (ItemConfig.Weapon)item.getOriginal(cfgmgr);
            updateModifiers(emod, dmod, item, false);
            wclass = weapon.getClass();

        // in the special case of this being the general gear equipment item, include gear bonuses
        } else {
            // For the gear tooltip, only gear is read, with no weapon class.
            updateModifiers(emod, dmod, null);
        }

        if (emod.chargeTime != 0) {
            // A positive chargeTime reads as a reduction and counts as a bonus.
            String key = (emod.chargeTime > 0) ? "m.charge_reduction" : "m.charge_increase";
            String desc = _msgs.xlate(MessageBundle.compose(key, ItemValueKey.CHARGE.key(emod.chargeTime)));
            pills.add(createBonusPill((emod.chargeTime > 0), desc, null));
        }

        if (emod.speed != 0) {
            // A raised movement speed counts as the bonus.
            boolean bonus = (emod.speed > 0);
            String key = bonus ? "m.speed_increase" : "m.speed_decrease";
            String desc = _msgs.xlate(MessageBundle.compose(key, ItemValueKey.SPEED.key(emod.speed)));
            pills.add(createBonusPill(bonus, desc, null));
        }

        if (emod.attackSpeed != 0) {
            float value = emod.attackSpeed;
            // The message key uses "decrease" only for negative values, and the colour is a bonus
            // only for positive ones.
            String desc = _msgs.get("m.attack_speed_" + (value < 0 ? "decrease" : "increase"),
                _msgs.get(ItemValueKey.SPEED.key(value)));
            pills.add(createBonusPill((value > 0), desc, null));
        }

        if (_weapon == -1) {
            // Starting health is the gear's health increase at the current depth plus 200, shown
            // in units of 40 by integer division; an increase of 120 gives 320 and shows 8.
            int health = DamageUtil.getHealthIncrease(plobj, cfgmgr, getCurrentDepth());
            health += 200;
            String desc = _msgs.get("m.start_health", health / 40);
            pills.add(createBonusPill(true, desc, null));
        }

        DamageSummary summary = new DamageSummary();
        dmod.modifyDamage(summary, 30, wclass, true);
        // The cap scale is the overall damage modifier, and it is shown only when nonzero.
        float dvalue = summary.getCapScale();
        if (dvalue != 0) {
            String desc = _msgs.get("m.damage_" + (dvalue < 0 ? "penalty" : "bonus"),
                _msgs.get(ItemValueKey.DAMAGE.key(dvalue)));
            pills.add(createBonusPill((dvalue > 0), desc, null));
        }

        for (Map.Entry<String, MutableFloat> entry : summary.getTagScales().entrySet()) {
            // Each tag's displayed value includes the overall scale, so a tag at 0.1 with an
            // overall 0.05 shows 0.15.
            float tvalue = entry.getValue().value + dvalue;
            String desc = _msgs.get("m.tagged_damage_" + (tvalue < 0 ? "penalty" : "bonus"),
                _msgs.get(ItemValueKey.DAMAGE.key(tvalue)), _msgs.get("t." + entry.getKey()));
            pills.add(createBonusPill((tvalue > 0), desc, null));
        }

        // for gear items, add bonuses for specific weapons
        if (_weapon != -1) {
            return;
        }
        // Each weapon class gets its own fresh modifiers over the gear alone, and only values that
        // differ from the generic gear result are listed, tagged with that weapon's icon.
        for (LevelConfig.Weapons w : LevelConfig.Weapons.values()) {
            EquipmentModifiers wmod = new EquipmentModifiers();
            CompositeDamageModifier wdmod = new CompositeDamageModifier();
            updateModifiers(wmod, wdmod, w.getWClass());

            if (emod.chargeTime != wmod.chargeTime) {
                // The pill shows the weapon-specific total, not its difference from the generic
                // value.
                float value = wmod.chargeTime;
                String desc = _msgs.get("m.charge_" + (value > 0 ? "reduction" : "increase"),
                    _msgs.get(ItemValueKey.CHARGE.key(value)));
                pills.add(createBonusPill((value > 0), desc, w.icon()));
            }

            if (emod.attackSpeed != wmod.attackSpeed) {
                float value = wmod.attackSpeed;
                String desc = _msgs.get("m.attack_speed_" + (value < 0 ? "decrease" : "increase"),
                    _msgs.get(ItemValueKey.SPEED.key(value)));
                pills.add(createBonusPill((value > 0), desc, w.icon()));
            }

            DamageSummary wsummary = new DamageSummary();
            wdmod.modifyDamage(wsummary, 30, w.getWClass(), false);
            float wvalue = wsummary.getCapScale();
            if (wvalue != dvalue) {
                String desc = _msgs.get("m.damage_" + (wvalue < 0 ? "penalty" : "bonus"),
                    _msgs.get(ItemValueKey.DAMAGE.key(wvalue)));
                pills.add(createBonusPill((wvalue > 0), desc, w.icon()));
            }

            for (Map.Entry<String, MutableFloat> entry : wsummary.getTagScales().entrySet()) {
                float twvalue = entry.getValue().value;
                MutableFloat ovalue = summary.getTagScales().get(entry.getKey());
                // A tag is skipped only when the generic summary already has it at exactly this
                // weapon's tag scale.
                if (ovalue == null || ovalue.value != twvalue) {
                    // Weapon-specific tags also have this weapon's overall scale added before
                    // display.
                    twvalue += wvalue;
                } else {
                    continue;
                }
                String desc = _msgs.get("m.tagged_damage_" + (twvalue < 0 ? "penalty" : "bonus"),
                    _msgs.get(ItemValueKey.DAMAGE.key(twvalue)), _msgs.get("t." + entry.getKey()));
                pills.add(createBonusPill((twvalue > 0), desc, w.icon()));
            }
        }
    }

    /**
     * Updates all equipment modifiers and damage modifiers from all equipment.
     */
    protected void updateModifiers (EquipmentModifiers emod, CompositeDamageModifier dmod, Class wclass)
    {
        PlayerObject plobj = _ctx.getPlayerObject();
        ConfigManager cfgmgr = _ctx.getConfigManager();
        // Empty gear slots are skipped; each filled slot folds its effects into emod and
        // contributes one damage modifier to dmod.
        for (int ii = 0; ii < GEAR_SLOTS.length; ii++) {
            LevelItem item = plobj.getEquipmentItem(GEAR_SLOTS[ii]);
            if (item != null) {
                dmod.addDamageModifier(DungeoneerAdvancer.updateEquipmentModifiers(cfgmgr, item, emod, wclass));
            }
        }
    }

    /**
     * Updates all equipment modifiers and damage modifiers from the given weapon and gear.
     */
    protected void updateModifiers (EquipmentModifiers emod, CompositeDamageModifier dmod, LevelItem weapon, boolean max)
    {
        ConfigManager cfgmgr = _ctx.getConfigManager();
        Class wclass = null;
        if (weapon != null) {
            ItemConfig.Weapon wconfig = (ItemConfig.Weapon)weapon.getOriginal(cfgmgr);
            wclass = wconfig.getClass();
            // Passing true requests level config -2 and false requests -1; that level's modifiers
            // are applied before the weapon's variants and the gear.
            LevelConfig lconfig = weapon.getLevelConfig(cfgmgr, (max ? -2 : -1));
            lconfig.updateModifiers(emod, wconfig);
            dmod.addDamageModifier(lconfig);
            weapon.addVariantDamageModifiers(cfgmgr, dmod);
            weapon.updateVariantModifiers(cfgmgr, emod);
        }
        // With a null weapon, wclass stays null and only the gear is evaluated.
        updateModifiers(emod, dmod, wclass);
    }

    /**
     * Returns the party's depth, or 30 when there is no party object, which is also the depth
     * passed to modifyDamage elsewhere in this class.
     */
    protected int getCurrentDepth ()
    {
        PartyObject partyobj = _ctx.getPartyDirector().getDObject(PartyObject.class);
        return (partyobj != null) ? partyobj.depth : 30;
    }

    /**
     * Creates a UI pill for a bonus with the given text and optional icon.
     */
    protected UserInterface createBonusPill (boolean bonus, String desc, String icon)
    {
        // The icon slot is hidden when no icon is given, which applies to every pill outside the
        // per-weapon gear comparisons.
        return new UserInterface(_ctx, "ui/window/tooltip_parts/bonus.dat",
            "Color", (bonus ? "Bonus" : "Penalty"), "Description", desc, "Bonus Icon", icon,
            "Toggle Icon", (icon != null));
    }

    /**
     * The four fields are set once in the constructor and are read by every rebuild.
     */
    protected ProjectXContext _ctx;
    protected MessageBundle _msgs;
    protected Container _pills;
    /**
     * Holds -1 for the gear view, otherwise an index into WEAPON_SLOTS.
     */
    protected int _weapon;
}
