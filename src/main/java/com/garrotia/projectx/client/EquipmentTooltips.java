/*
 * Builds the GUI widgets for equipment tooltips: per-weapon attack bars, defense and
 * status-resistance bars, and text lines for modifier and damage bonuses. addWeaponTooltip is the
 * entry point. For a weapon slot it draws attack and speed bars at the item's current and
 * potential level; for -1 it calls addDefenseLines; in both cases it then calls addDamageLines.
 * The two accumulate helpers gather modifiers into caller-supplied EquipmentModifiers and
 * CompositeDamageModifier objects, which are filled in place and read afterwards. Each bar gets a
 * 14-pixel floor and is clamped to 164 pixels, except status bars, which use createStatBar's
 * 8-to-82 range.
 */
package com.garrotia.projectx.client;

import com.google.common.collect.Lists;
import com.garrotia.config.ConfigManager;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.ConfigurableWidget;
import com.garrotia.opengl.gui.WidgetBase;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.dungeon.data.PartyObject;
import com.garrotia.projectx.dungeon.data.StatusCondition;
import com.garrotia.projectx.dungeon.util.ActorLogic;
import com.garrotia.projectx.dungeon.util.CompositeDamageModifier;
import com.garrotia.projectx.dungeon.util.DamageSummary;
import com.garrotia.projectx.dungeon.util.ItemDefenseCalculator;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.config.LevelConfig;
import com.garrotia.projectx.item.data.EquipmentModifiers;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.projectx.sprites.data.BattleSprite;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

import java.util.List;
import java.util.Map;

/**
 * Builds the equipment, status and damage tooltip lines.
 *
 */
public final class EquipmentTooltips extends ConfigurableWidget implements
    com.garrotia.presents.dobj.ChangeListener, ItemCodes
{
    /**
     * Create a configurable widget showing that a {@link StatusCondition} has a certain
     * set of bonuses.
     *
     * @param CTX
     *            client context
     * @param MESSAGE_BUNDLE
     *            message bundle
     * @param effect
     *            StatusCondition affected
     * @param bonus
     *            current value - include sign
     * @param ability
     *            potential value due to equipment - include sign
     * @param barType
     *            what type of bonus to display for both positive and negative bars.
     *            Leave it null for default.
     * @return {@link ConfigurableWidget}
     *
     */
    public static ConfigurableWidget createStatBar(final ProjectXContext CTX,
        final MessageBundle MESSAGE_BUNDLE,
        StatusCondition effect, int bonus, int ability, String barType)
    {
        // Each width is the size of a value plus 8 and is capped at 82, and a side is 0 when its
        // sign doesn't match. For example, bonus 20 and ability -5 give bonus width 28, penalty
        // potential width 13 and the other two widths 0; a bonus of 90 is clamped to 82.
        int effectBonus = bonus > 0 ? Math.min(bonus + 8, 82) : 0;
        int effectPotential = ability > 0 ? Math.min(ability + 8, 82) : 0;
        int effectNerf = bonus < 0 ? Math.min(-bonus + 8, 82) : 0;
        int effectNerfPotential = ability < 0 ? Math.min(-ability + 8, 82) : 0;

        // A null barType falls back to "Bonus" for the positive bars and "Penalty" for the
        // negative ones; a non-null barType is used for both.
        ConfigurableWidget barDisplay = new ConfigurableWidget(CTX,
            "ui/window/tooltip_parts/stat_bar.dat",
            "Icon", effect.icon(),
            "Stat Label", MESSAGE_BUNDLE.get(effect.key()),
            "Alignment", "Center",
            "Bonus Width", effectBonus,
            "Bonus Potential Width", effectPotential,
            "Penalty Width", effectNerf,
            "Penalty Potential Width", effectNerfPotential,
            "Bar Type", (barType==null?"Bonus":barType),
            "Negative Bar Type", (barType==null?"Penalty":barType));

        return barDisplay;
    }

    /**
     * Adds damage and related tooltip lines to a container.
     * @param ctx a client context
     * @param recipient a recipient container
     * @param weaponSlot weapon slot in question or
     * -1 for an overall display
     */
    @SuppressWarnings("unchecked")
    public static void addWeaponTooltip(ProjectXContext ctx, Container recipient, int weaponSlot)
    {
        // The base set is filled at the item's current level and the potential set at its
        // potential level, so that each bar can show both widths.
        EquipmentModifiers weaponBaseModifiers, weaponPotentialModifiers;
        CompositeDamageModifier weaponBaseDamageModifier, weaponPotentialDamageModifier;
        ConfigManager configs = ctx.getConfigManager();
        LevelItem weaponItem = null;

        Container statContainer;

        PlayerObject playerObject = ctx.getPlayerObject();
        MessageBundle messageBundle = ctx.getMessageManager().getBundle("item");

        if (weaponSlot != -1) { // A specific weapon slot: show its attack stats
            ConfigurableWidget div = new ConfigurableWidget(ctx,
                "ui/window/tooltip_parts/container_stats.dat", "Stat Title",
                messageBundle.get("t.attack_power"));
            // The widget template must contain a component named "stats" that is a Container,
            // otherwise this cast throws ClassCastException.
            statContainer = (Container) div.getComponent("stats");

            // Removes the template child at index 1 before the bars are appended; the count check
            // further down compares against this trimmed container.
            statContainer.remove(1);

            DamageSummary baseDamageSummary = new DamageSummary();
            DamageSummary potentialDamageSummary = null;

            // weaponSlot indexes the weaponSlots array, so any value other than -1 must be a valid
            // index into it, and that slot must hold an item whose original config is an
            // ItemConfig.Weapon.
            weaponItem = playerObject.getEquippedItem(weaponSlots[weaponSlot]);
            ItemConfig.Weapon weapon = (ItemConfig.Weapon)weaponItem.resolveOriginal(configs);
            weapon.populateDamageSummary(ctx, baseDamageSummary);
            // The potential summary starts as a copy of the same weapon base damage so that the
            // two summaries differ only by the modifiers applied to each below.
            potentialDamageSummary = baseDamageSummary.copy();

            weaponBaseModifiers = new EquipmentModifiers();
            weaponPotentialModifiers = new EquipmentModifiers();
            weaponBaseDamageModifier = new CompositeDamageModifier();
            weaponPotentialDamageModifier = new CompositeDamageModifier();

            // Both passes fold in the whole loadout after the weapon's own level data; only the
            // level selector differs, current for false and potential for true.
            accumulateItemModifiers(ctx, weaponBaseModifiers, weaponBaseDamageModifier, weaponItem,
                false);
            accumulateItemModifiers(ctx, weaponPotentialModifiers,
                weaponPotentialDamageModifier, weaponItem, true);

            // Both summaries are modified with the same 30 and the same weapon type, so any gap
            // between the bars comes only from the two modifier sets.
            weaponBaseDamageModifier.apply2(baseDamageSummary,
                30,
                LevelConfig.Weapons.forClass(weapon.getClass()),
                false);
            weaponPotentialDamageModifier.apply2(potentialDamageSummary,
                30,
                LevelConfig.Weapons.forClass(weapon.getClass()),
                false);

            DamageSummary.DamageBucket
                baseDamage = baseDamageSummary.combine(),
                potentialDamage = potentialDamageSummary.combine();

            // One bar per damage type, with the current level as the bonus width and the potential
            // level as the potential width.
            for (DamageSummary.DamageType type : damageTypes) {
                int BAR_WIDTH = 164;
                final int CAP_WIDTH = 2 * 7;

                float rawBaseDamage =
                    baseDamage.damageByType.get(type).value,
                    rawPotentialBaseDamage =
                        potentialDamage.damageByType.get(type).value;

                // Scales the raw damage into pixels. Example: a raw value of 120 becomes 50.0, the
                // 14-pixel floor added below makes it 64, and a raw value of 400 gives about
                // 180.7, which is clamped to 164.
                float baseDamageFactorFloat = 0.41666666F;
                rawBaseDamage = rawBaseDamage * baseDamageFactorFloat;
                rawPotentialBaseDamage = rawPotentialBaseDamage * baseDamageFactorFloat;

                // Skips a type when neither level deals positive damage of it, so only types the
                // weapon actually deals get a bar.
                if (!((rawBaseDamage > 0) || (rawPotentialBaseDamage > 0)))
                    continue;

                String typeString = type.toString().toLowerCase();
                // The 14 pixels are added only to positive values, which keeps a nonzero bar
                // visibly wider than an empty one; a nonpositive value draws width 0.
                int baseDamageAmount = rawBaseDamage <= 0
                    ? 0
                    :(int)((rawBaseDamage+CAP_WIDTH));
                int potentialBaseDamageAmount = rawPotentialBaseDamage <= 0
                    ? 0
                    :(int)((rawPotentialBaseDamage+CAP_WIDTH));

                baseDamageAmount = Math.min(baseDamageAmount, BAR_WIDTH);
                potentialBaseDamageAmount = Math.min(potentialBaseDamageAmount, BAR_WIDTH);

                ConfigurableWidget barDisplay = new ConfigurableWidget(ctx,
                    "ui/window/tooltip_parts/stat_bar.dat",
                    "Icon", "ui/icon/stats/attack_" + typeString + ".png",
                    "Stat Label", messageBundle.get("t." + typeString),
                    "Alignment", "Left",
                    "Bonus Width", baseDamageAmount,
                    "Bonus Potential Width", potentialBaseDamageAmount
                    );

                statContainer.add(barDisplay);
            }

            // The speed bar uses only the attack-speed modifier, capped by ItemValueKey.SPEED, as
            // a multiplier on the weapon's displaySpeed.
            float cappedSpeed = 1 + ItemValueKey.SPEED.capped(weaponBaseModifiers.attackSpeed);

            int BAR_WIDTH = 164;
            final int CAP_WIDTH = 2 * 7;

            // Example: a displaySpeed of 4 and a capped modifier of 0.2 give 4 × 1.2 × 15 = 72
            // pixels, plus 14 gives 86, under the 164 limit. The speed bar is added even when its
            // width is small.
            int rawCurrentSpeed = (int)(weapon.displaySpeed * cappedSpeed * 15.0F);
            rawCurrentSpeed = Math.min(rawCurrentSpeed+CAP_WIDTH, BAR_WIDTH);

            // The cappedSpeed variable is reused for the potential multiplier, so the current
            // width must be computed before this line.
            cappedSpeed = 1 + ItemValueKey.SPEED.capped(weaponPotentialModifiers.attackSpeed);
            int rawPotentialSpeed = (int)(weapon.displaySpeed * cappedSpeed * 15.0F);
            rawPotentialSpeed = Math.min(rawPotentialSpeed+CAP_WIDTH, BAR_WIDTH);

            ConfigurableWidget speedBar = new ConfigurableWidget(ctx,
                "ui/window/tooltip_parts/stat_bar.dat",
                "Icon", "ui/icon/stats/attack_speed.png",
                "Stat Label", messageBundle.get("t.speed"),
                "Alignment", "Left",
                "Bonus Width", rawCurrentSpeed,
                "Bonus Potential Width", rawPotentialSpeed
                );
            statContainer.add(speedBar);

            // Adds the attack section only when the stats container holds more than one child
            // after the removal and the appended bars.
            if (statContainer.getComponentCount() > 1) {
                recipient.add(div);
            }

            // The weapon appends its status-effect components to this list, and they are added
            // under the attack section in list order.
            List<com.garrotia.opengl.gui.Component> statusInfo = Lists.newArrayList();

            weapon.addStatusValues(ctx, messageBundle, statusInfo);
            for (com.garrotia.opengl.gui.Component widgetBase : statusInfo) {
                recipient.add(widgetBase);
            }
        } else {
            // For the overall display there is no attack section; the defense and
            // status-resistance sections take its place.
            addDefenseLines(ctx, recipient);
        }

        // Damage and modifier lines follow in both modes, and weaponSlot decides whether they
        // describe one weapon or the whole loadout.
        addDamageLines(ctx, recipient, weaponSlot);

    }

    /**
     * Creates a tooltip that says something changes in some way due to
     * equipment.
     *
     * @param CTX
     *            client context
     *
     * @param bonus
     *            If true, it's good for the player. If not, it's bad.
     *
     * @param label
     *            label shown as the bonus
     *
     * @param icon
     *            icon to display, or null for none
     *
     * @return configurable widget showing the tooltip
     *
     */
	public static ConfigurableWidget createBonusLine(final ProjectXContext CTX,
        boolean bonus, String label, String icon)
    {
        // Toggle Icon is true only when an icon path is given, so passing null hides the icon slot
        // rather than showing an empty image.
        ConfigurableWidget bonusDisplay = new ConfigurableWidget(CTX,
            "ui/window/tooltip_parts/bonus.dat",
            "Color", (bonus) ? "Bonus" : "Penalty",
            "Description", label,
            "Bonus Icon", icon,
            "Toggle Icon", (icon != null));

        return bonusDisplay;
    }

    /**
     * Add modifier lines for a loadout
     * @param ctx client context
     * @param container container to add to
     * @param modifiers modifiers for the loadout
     */
    public static void addModifierLines(ProjectXContext ctx, Container container, EquipmentModifiers modifiers)
    {
        // Each modifier adds a line only when it is nonzero, so an empty EquipmentModifiers adds
        // nothing.
        MessageBundle messageBundle = ctx.getMessageManager().getBundle("item");

        // A positive chargeTime means a reduction in charge time and is shown as a bonus; a
        // negative one is shown as a penalty.
        if (modifiers.chargeTime != 0) {
            String chargeTimeLabel = (modifiers.chargeTime > 0) ?
                "m.charge_reduction" : "m.charge_increase";
            container.add(createBonusLine(ctx, (modifiers.chargeTime > 0),
                ctx.getMessageManager().getBundle("item").xlate(MessageBundle.compose(
                    chargeTimeLabel, ItemValueKey.CHARGE.key(modifiers.chargeTime))),
                null));
        }

        // For speed, a positive value is a bonus and a negative value a penalty.
        if (modifiers.speed != 0) {
            boolean increase = (modifiers.speed > 0);
            String key = (increase) ? "m.speed_increase" : "m.speed_decrease";

            container.add(createBonusLine(ctx, increase,
                messageBundle.xlate(MessageBundle.compose(key, ItemValueKey.SPEED.key(modifiers.speed))),
                null));
        }

        // Any nonzero value picks either the decrease or the increase key, and the line counts as
        // a bonus only when the value is strictly positive.
        if (modifiers.attackSpeed != 0) {
            boolean reduction = modifiers.attackSpeed < 0;
            String key = "m.attack_speed_" + (reduction ? "decrease" : "increase");

            container.add(createBonusLine(ctx, modifiers.attackSpeed > 0,
                messageBundle.get(key, messageBundle.get(
                    ItemValueKey.SPEED.key(modifiers.attackSpeed)))
                ,
                null));
        }
    }

    /**
     * Add defense-related lines to a container.
     *
     * @param ctx a client context
     * @param recipient a container recipient
     */
    private static void addDefenseLines(ProjectXContext ctx, Container recipient)
    {
        // Builds two sections: per-type defense bars, which are always added, and status
        // resistances, which are added only when at least one bar was appended.
        PlayerObject playerObject = ctx.getPlayerObject();
        MessageBundle messageBundle = ctx.getMessageManager().getBundle("item");
        ConfigurableWidget
            div = new ConfigurableWidget(ctx,
            "ui/window/tooltip_parts/container_stats.dat", "Stat Title",
            messageBundle.get("t.defense_power"));
        Container statContainer = (Container) div.getComponent("stats");

        // The removal and the later child-count check follow the same pattern as the attack
        // section in addWeaponTooltip.
        statContainer.remove(1);

        ConfigManager configs = ctx.getConfigManager();

        // For each damage type the defense total is read twice from the player's whole loadout:
        // false for the current level and true for the potential level.
        for (DamageSummary.DamageType type : damageTypes) {
            int BAR_WIDTH = 164;
            final int CAP_WIDTH = 2 * 7;

            float rawBaseDamage =
                ItemDefenseCalculator.totalDamage(playerObject, type, configs,
                false),
                rawPotentialBaseDamage =
                    ItemDefenseCalculator.totalDamage(playerObject, type,
                        configs, true);

            // This factor is smaller than the attack factor. Example: a raw defense of 100 becomes
            // 37.5, plus 14 gives 51.5, which truncates to a width of 51.
            float baseDamageFactorFloat = 0.375F;
            rawBaseDamage = rawBaseDamage * baseDamageFactorFloat;
            rawPotentialBaseDamage = rawPotentialBaseDamage * baseDamageFactorFloat;

            // Types with no positive defense at either level get no bar.
            if (!((rawBaseDamage > 0) || (rawPotentialBaseDamage > 0)))
                continue;

            String typeString = type.toString().toLowerCase();
            int baseDamageAmount = rawBaseDamage <= 0
                ? 0
                :(int)((rawBaseDamage+CAP_WIDTH));
            int potentialBaseDamageAmount = rawPotentialBaseDamage <= 0
                ? 0
                :(int)((rawPotentialBaseDamage+CAP_WIDTH));

            baseDamageAmount = Math.min(baseDamageAmount, BAR_WIDTH);
            potentialBaseDamageAmount = Math.min(potentialBaseDamageAmount, BAR_WIDTH);

            ConfigurableWidget barDisplay = new ConfigurableWidget(ctx,
                "ui/window/tooltip_parts/stat_bar.dat",
                "Icon", "ui/icon/stats/defense_" + typeString + ".png",
                "Stat Label", messageBundle.get("t." + typeString),
                "Alignment", "Left",
                "Bonus Width", baseDamageAmount,
                "Bonus Potential Width", potentialBaseDamageAmount
                );

            statContainer.add(barDisplay);
        }
        // The defense section is added without a count check, so it appears even if every type was
        // skipped.
        recipient.add(div);

        div = new ConfigurableWidget(ctx,
            "ui/window/tooltip_parts/container_stats.dat", "Stat Title",
            messageBundle.get("t.status_resist"));
        statContainer = (Container) div.getComponent("stats");
        statContainer.remove(1);
        // Disabled conditions are skipped, as are conditions with zero resistance at both levels;
        // resistance can be negative and then draws penalty bars.
        for (StatusCondition effect : StatusCondition.values()) {
            if (!effect.isEnabled()) continue;
            int baseEffectResistance =
                ItemDefenseCalculator.totalDefense(playerObject, effect.mask(),
                    configs,
                    false),
                potentialEffectResistance =
                    ItemDefenseCalculator.totalDefense(playerObject,
                        effect.mask(), configs,
                        true);
            if ((baseEffectResistance == 0) && (potentialEffectResistance == 0))
                continue;
            // A null barType gives the default Bonus and Penalty bar styles, so resistance bars
            // share the colours of other stat bars.
            ConfigurableWidget barDisplay = createStatBar(ctx, messageBundle, effect,
                baseEffectResistance, potentialEffectResistance, null);
            statContainer.add(barDisplay);
        }

        // The status section is added only if at least one resistance bar was appended after the
        // removal.
        if (statContainer.getComponentCount() > 1) {
            recipient.add(div);
        }
    }


    /**
     * Add damage-related lines for a loadout to a container.
     *
     * @param ctx a client context
     * @param recipient a recipient container to add to
     * @param weaponSlot weapon slot in question, or -1
     * for an overall loadout display
     */
    private static void addDamageLines(ProjectXContext ctx,
            Container recipient,
            int weaponSlot)
    {
        PlayerObject playerObject = ctx.getPlayerObject();
        MessageBundle messageBundle = ctx.getMessageManager().getBundle("item");

        // These objects are filled by the accumulate helpers and then read for the text lines and
        // for the per-weapon-type comparisons.
        EquipmentModifiers loadoutModifiers = new EquipmentModifiers();
        CompositeDamageModifier damageModifier = new CompositeDamageModifier();
        ConfigManager configs = ctx.getConfigManager();
        LevelConfig.Weapons weaponType = null;

        // For a weapon slot, only that weapon's current level plus the loadout is used, and
        // weaponType limits later damage totals to that weapon class.
        if (weaponSlot != -1) {
            LevelItem weaponItem = playerObject.getEquippedItem(
                weaponSlots[weaponSlot]);
            ItemConfig.Weapon weaponConfig =
                (ItemConfig.Weapon)weaponItem.resolveOriginal(configs);

            accumulateItemModifiers(ctx, loadoutModifiers, damageModifier, weaponItem, false);
            weaponType = LevelConfig.Weapons.forClass(weaponConfig.getClass());
        } else {
            // With a null weapon type the loadout is accumulated without a weapon class, which
            // gives the common baseline used in the comparisons below.
            accumulateWeaponModifiers(ctx, loadoutModifiers, damageModifier, null);
        }

        // Charge time, speed and attack speed lines for the accumulated modifiers come before any
        // damage line.
        addModifierLines(ctx, recipient, loadoutModifiers);

        if (weaponSlot == -1) {
            // use the party's depth when in a party, otherwise 30
            PartyObject partyObject = ctx.getPartyDirector().getPartyObject();
            // The item score is computed at the party's depth, or at 30 outside a party, and 200
            // is added. Integer division by 40 then sets the shown health; for example a score of
            // 1000 gives 1200 / 40 = 30.
            int rawHealthBonus = ItemDefenseCalculator.totalItemScore(
                playerObject, configs, partyObject != null ? partyObject.depth : 30) + 200;

            recipient.add(createBonusLine(ctx, true,
                messageBundle.get("m.start_health", rawHealthBonus / 40),
                null));
        }

        /* add in common weapon modifiers. */
        DamageSummary summary = new DamageSummary();
        // Unlike the other apply2 calls in this class, this one passes true as its last argument.
        damageModifier.apply2(summary, 30, weaponType, true);

        float commonDamageAmount = summary.getCappedFlatDamage();
        // A zero flat damage adds no line, and a positive value is shown as a bonus.
        if (commonDamageAmount != 0) {
            boolean increase = (commonDamageAmount > 0);
            String key = "m.damage_" + (commonDamageAmount < 0 ? "penalty" : "bonus");

            recipient.add(createBonusLine(ctx, increase,
                messageBundle.get(key, messageBundle.get(
                    ItemValueKey.DAMAGE.key(commonDamageAmount)))
                ,
                null));
        }
        // Each named damage entry is shown as its own value plus the flat damage. Example: a named
        // value of 3 with a flat value of -5 gives -2, which is shown as a penalty.
        for (Map.Entry<String, com.garrotia.expr.MutableFloat> entry :
            summary.getNamedValues().entrySet())
        {
            com.garrotia.expr.MutableFloat damage = entry.getValue();
            float value = damage.value + commonDamageAmount;

            recipient.add(createBonusLine(ctx, (value > 0),
                messageBundle.get("m.tagged_damage_" + ((value < 0) ? "penalty" : "bonus"),
                    messageBundle.get(
                        ItemValueKey.DAMAGE.key(value)),
                    messageBundle.get("t." + entry.getKey()))
                ,
                null));
        }

        // A single weapon's tooltip stops here; only the overall display adds the per-weapon-type
        // comparisons.
        if (weaponSlot != -1) return;

        /* now step through every possible weapon type, so that the player
         * knows what the differences are.
         */
        for (LevelConfig.Weapons relatedWeaponType : LevelConfig.Weapons.values()) {
            // Each weapon type gets fresh accumulators so that no modifiers carry over from the
            // previous type.
            EquipmentModifiers currentModifiers = new EquipmentModifiers();
            CompositeDamageModifier currentDamageModifier =
                new CompositeDamageModifier();

            // The loadout is accumulated again, this time limited to one weapon class, so that its
            // values can be compared with the null-type baseline in loadoutModifiers.
            accumulateWeaponModifiers(ctx, currentModifiers, currentDamageModifier, relatedWeaponType);

            // A line tagged with the type's icon is added only when this type's value differs from
            // the baseline, and it shows the type's full value, not the difference.
            if (loadoutModifiers.chargeTime != currentModifiers.chargeTime) {
                float mod = currentModifiers.chargeTime;
                boolean perk = (mod > 0);
                String key = "m.charge_" + (perk ? "reduction" : "increase");

                recipient.add(createBonusLine(ctx, perk,
                    messageBundle.get(key, messageBundle.get(
                        ItemValueKey.CHARGE.key(mod))),
                    relatedWeaponType.icon()));
            }

            // Attack speed follows the same rule: a line only when it differs from the baseline,
            // showing the full value.
            if (loadoutModifiers.attackSpeed != currentModifiers.attackSpeed) {
                float value = currentModifiers.attackSpeed;
                boolean increase = value > 0;
                String key = "m.attack_speed_" + (value < 0 ? "decrease" : "increase");

                recipient.add(createBonusLine(ctx, increase,
                    messageBundle.get(key, messageBundle.get(
                        ItemValueKey.SPEED.key(value))),
                    relatedWeaponType.icon()));
            }

            // This summary uses false as apply2's last argument, while the baseline summary used
            // true.
            DamageSummary currentSummary = new DamageSummary();
            currentDamageModifier.apply2(currentSummary,
                30, relatedWeaponType, false);

            float currentDamage = currentSummary.getCappedFlatDamage();

            // The flat-damage line for this type appears only when it differs from the common flat
            // damage in the baseline summary.
            if (currentDamage != commonDamageAmount) {

                boolean increase = currentDamage > 0;
                String key = "m.damage_" + (currentDamage < 0 ? "penalty" : "bonus");

                recipient.add(createBonusLine(ctx, increase,
                    messageBundle.get(key, messageBundle.get(
                        ItemValueKey.DAMAGE.key(currentDamage))),
                    relatedWeaponType.icon()));
            }

            for (Map.Entry<String, com.garrotia.expr.MutableFloat> entry :
                currentSummary.getNamedValues().entrySet()) {
                com.garrotia.expr.MutableFloat damage = entry.getValue();
                com.garrotia.expr.MutableFloat commonEntry =
                    summary.getNamedValues().get(entry.getKey());

                // An entry is skipped only if the baseline has the same key and that baseline
                // value equals this type's flat damage; other entries always add a line.
                if (commonEntry != null &&
                    (commonEntry.value == currentDamage)) continue;
                // As in the common pass, the shown value is the named value plus this type's flat
                // damage.
                float value = damage.value + currentDamage;

                recipient.add(createBonusLine(ctx, (value > 0),
                    messageBundle.get("m.tagged_damage_" + ((value < 0) ? "penalty" : "bonus"),
                        messageBundle.get(
                            ItemValueKey.DAMAGE.key(value)),
                        messageBundle.get("t." + entry.getKey()))
                    ,
                    relatedWeaponType.icon()));
            }
        }
    }

    /**
     * Applies the modifiers of the player's equipped items and battle sprite
     * for the given weapon type (may be null).
     */
    static
    private void accumulateWeaponModifiers(ProjectXContext ctx, EquipmentModifiers modifiers,
            CompositeDamageModifier damageModifier,
            LevelConfig.Weapons weaponType)
    {
        // Modifiers are added into the caller's objects, so several calls on the same objects add
        // up.
        PlayerObject playerObject = ctx.getPlayerObject();
        ConfigManager configs = ctx.getConfigManager();

        // Each equipped item updates the modifiers in place, and its returned damage modifier is
        // appended to the composite; a null weaponType passes a null weapon class.
        for (LevelItem levelItem: playerObject.getEquippedItems()) {
            damageModifier.add(com.garrotia.projectx.dungeon.util.DungeoneerAdvancer.updateEquipmentModifiers(
                configs, levelItem, modifiers, (weaponType == null) ? null : weaponType.getWClass()));
        }

        // A player without an active sprite gets only the item modifiers; when a sprite is active,
        // its variants are applied for the same weapon type and its lookup is added as a damage
        // modifier.
        BattleSprite sprite = playerObject.getActiveSprite();
        if (sprite != null) {
            sprite.applyVariants(configs, modifiers, weaponType);
            damageModifier.add(sprite.getVariantLookup(configs));
        }
    }

    /**
     * Applies the modifiers of a weapon item (current or potential level),
     * followed by those of the rest of the loadout.
     */
    static
    private void accumulateItemModifiers(ProjectXContext ctx, EquipmentModifiers modifiers,
        CompositeDamageModifier damageModifier,
        LevelItem levelItem, boolean potential)
    {
        // A null levelItem skips the weapon's own data and accumulates only the loadout with no
        // weapon type.
        ConfigManager configs = ctx.getConfigManager();

        ItemConfig.Weapon weapon = null;
        LevelConfig.Weapons weaponType = null;

        // The item's original config must be an ItemConfig.Weapon, otherwise the cast throws
        // ClassCastException.
        if (levelItem != null) {
            weapon = (ItemConfig.Weapon)levelItem.resolveOriginal(configs);
            weaponType = LevelConfig.Weapons.forClass(weapon.getClass());

            // The selector -2 gets the potential level config and -1 the current one; this is the
            // only difference between the base and potential passes.
            LevelConfig levelConfig = levelItem.resolveLevelConfig(configs,
                potential ? -2 : -1);
            levelConfig.applyModifiers(modifiers, weaponType);
            damageModifier.add(levelConfig);
            // The item's variants are added both as damage modifiers and as equipment modifiers,
            // after the level config has been applied.
            levelItem.addVariantsTo(configs, damageModifier);
            levelItem.applyVariantModifiers(configs, modifiers);
        }

        // The loadout pass runs last and uses the weapon type found above, so loadout bonuses tied
        // to a weapon class apply to this weapon.
        accumulateWeaponModifiers(ctx, modifiers, damageModifier, weaponType);
    }

}
