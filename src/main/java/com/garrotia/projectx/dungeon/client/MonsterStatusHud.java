/*
 * Heads-up panel for the player's current target. On each tick while added, it reads the targeted
 * sprite from the player's DungeoneerSprite, caches the Monster behind it and that monster's
 * description config, and sizes a health bar to the monster's remaining health. The description
 * shown comes from the inherited lookup first and falls back to the cached monster description;
 * showDescription adds a weakness label and an attack icon for monster descriptions. A previous
 * monster is kept so its bar can still update after the target is cleared while no description is
 * showing.
 */
package com.garrotia.projectx.dungeon.client;

import com.google.common.collect.Lists;
import com.garrotia.config.ConfigManager;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.q;
import com.garrotia.opengl.util.Tickable;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.client.hud.HudComponent;
import com.garrotia.projectx.config.DescriptionConfig;
import com.garrotia.projectx.dungeon.client.sprite.DungeoneerSprite;
import com.garrotia.projectx.dungeon.config.DungeonActorConfig;
import com.garrotia.projectx.dungeon.data.actor.Monster;
import com.garrotia.projectx.dungeon.util.DamageSummary;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.util.MessageBundle;

/**
 * Displays HP of a targeted monster.
 */
public final class MonsterStatusHud extends HudComponent
    implements Tickable
{
    public MonsterStatusHud (ProjectXContext ctx, SceneView view)
    {
        super(ctx, view);
        Lists.newArrayList();
        _healthBar = getComponent("health");
        // Bundle used to translate weakness keys for the weakness label.
        _messages = _ctx.getMessageManager().dI("item");
        _weaknessContainer = (Container)getComponent("container_weakness");
        _weaknessLabel = (Label)getComponent("label_weakness");
        _attackIcon = getComponent("icon_attack");
    }

    // documentation inherited from interface Tickable
    public final void tick (float elapsed)
    {
        // Without a player sprite the panel is left exactly as it was.
        com.garrotia.tudey.a.b.a_2 sprite = placeView.Ot();
        if (sprite == null) {
            return;
        }
        DungeoneerSprite dcontrol = (DungeoneerSprite)sprite.OJ();
        com.garrotia.tudey.a.b.a_2 target = dcontrol.getTargetScope();
        // The cache is rebuilt only when the target object changes, and the old monster moves to
        // _lastMonster first.
        if (target != _target) {
            _lastMonster = _monster;
            _monster = null;
            // Captured before _target and _monsterDesc change, so the check below compares the
            // effective description before and after.
            DescriptionConfig.Original description = getDescription();
            _target = target;
            if (_target == null) {
                _monsterDesc = null;
            } else {
                Actor actor = _target.OK();
                if (actor instanceof Monster) {
                    _monster = (Monster)actor;
                    DungeonActorConfig.Monster moote = 
                        (DungeonActorConfig.Monster)actor.Pu();
                    ConfigManager cfgmgr = _ctx.getConfigManager();
                    DescriptionConfig ddesc = 
                        cfgmgr.a(DescriptionConfig.class, moote.property);
                    // A missing description config leaves _monsterDesc null; otherwise its
                    // original form serves as the monster description.
                    _monsterDesc = ddesc == null ? null : 
                        (DescriptionConfig.Monster)ddesc.getOriginal(cfgmgr);
                }
            }
            // The description is redrawn only when the effective one actually changed.
            if (description != getDescription()) {
                refreshDescription();
            }
        }

        DescriptionConfig.Original description = getDescription();
        Monster monster = null;
        if (_monster != null) {
            // The current monster drives the bar only while the effective description is that
            // monster's own.
            if (description == _monsterDesc) {
                monster = _monster;
            }
        } else if (description == null) { 
            // With no current monster and no description at all, the previous monster keeps
            // driving the bar; any other description drops it.
            monster = _lastMonster;
        } else {
            _lastMonster = null;
        }

        // When no monster is chosen, bar size and visibility are left unchanged.
        if (monster != null) {
            boolean active = monster.getHealthFraction() > 0f;
            if (active) {
                // Width is the health fraction of 200 pixels, truncated: a fraction of 0.37 gives
                // 74. At zero health the panel hides and the width is not touched.
                _healthBar.setPreferredSize((int)(monster.getHealthFraction() * 200f), 12);
                _healthBar.invalidate();
            }
            setVisible(active);
        }
    }

    @Override
    protected final void showDescription (DescriptionConfig.Original description, MessageBundle msgs)
    {
        super.showDescription(description, msgs);

        boolean showWeakness = false;
        boolean showAttack = false;
        if (description instanceof DescriptionConfig.Monster) {
            DescriptionConfig.Monster mdesc = (DescriptionConfig.Monster)description;
            // Reads the argument's monster description; a NORMAL weakness keeps the weakness
            // row hidden.
            if (mdesc.weakness != DamageSummary.DamageType.NORMAL) {
                _weaknessLabel.setText(
                        _messages.get(mdesc.weakness.key()));
                // The label colour comes from the lower-cased weakness name.
                _weaknessLabel.setStyleConfig("Hud/Status/Mini/Weakness Label", 
                    "Color", mdesc.weakness.name().toLowerCase());
                showWeakness = true;
            }
            // Every monster description shows the attack icon, whose file is built from the
            // lower-cased damage name, so a damage named ABC gives ui/icon/stats/attack_abc.png.
            showAttack = true;
            _attackIcon.setStyleConfig("Hud/Status/Mini/Debuff_Icon", "File",
                    "ui/icon/stats/attack_" + mdesc.damage.name().toLowerCase() + 
                    ".png");
        }
        // Non-monster descriptions hide both the weakness row and the attack icon.
        _weaknessContainer.setVisible(showWeakness);
        _attackIcon.setVisible(showAttack);
    }

    @Override // documentation inherited
    protected final DescriptionConfig.Original getDescription ()
    {
        DescriptionConfig.Original description = super.getDescription();
        // The inherited description wins; the target monster's description is only a fallback.
        return (description == null) ? _monsterDesc : description;
    }

    @Override // documentation inherited
    protected final void wasAdded ()
    {
        super.wasAdded();
        // Registering here and unregistering in wasRemoved keeps tick running only while the panel
        // is added.
        _ctx.getApp().addTickParticipant(this);
    }

    @Override // documentation inherited
    protected final void wasRemoved ()
    {
        super.wasRemoved();
        _ctx.getApp().removeTickParticipant(this);
    }

    /** The sprite we're currently targeting. */
    private com.garrotia.tudey.a.b.a_2 _target;

    /**
     * Description config of the targeted monster, or null when the target is cleared or the
     * monster has no config.
     */
    private DescriptionConfig.Monster _monsterDesc;

    /**
     * _monster is the targeted Monster, null for non-monster targets; _lastMonster is the one held
     * before the latest target change.
     */
    private Monster _monster, _lastMonster;

    /** A reference to the interface's health bar widget. */
    private q _healthBar;

    /** The message bundle. */
    private MessageBundle _messages;

    private Container _weaknessContainer;
    private Label _weaknessLabel;
    private q _attackIcon;
}
