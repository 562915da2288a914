/*
 * Builds a window that shows the player's active battle sprite and turns each control into a
 * request to SpriteService or AdminService. The window redraws itself from the player object
 * rather than from request results. The constructor wires the buttons, the level slider, the
 * harness and perk lists, and a three-by-three grid of power spinners with one ultimate box per
 * row, then calls refresh() once before showing the window. refresh() rereads the active sprite
 * and rewrites every label and control. It runs again when the player's "sprites" set changes
 * while the window is added, and when a request listener reports back. The updating flag is raised
 * during refresh() so that list selections it makes send no requests, and slider moves reach
 * applyLevelSlider() through LevelSliderTimer.
 */
package com.garrotia.projectx.sprites.ui;

import com.google.common.collect.Iterables;
import com.google.common.collect.Ordering;
import com.garrotia.opengl.gui.L;
import com.garrotia.opengl.gui.aC;
import com.garrotia.opengl.gui.Slider;
import com.garrotia.opengl.gui.e_2;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.event.ChangeEvent;
import com.garrotia.opengl.gui.event.ChangeListener;
import com.garrotia.opengl.gui.o;
import com.garrotia.presents.client.D;
import com.garrotia.presents.client.F;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.SetListener;
import com.garrotia.projectx.admin.client.AdminService;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.sprites.data.BattleSprite;
import com.garrotia.projectx.sprites.data.Harness;
import com.garrotia.projectx.sprites.data.SpriteCodes;
import com.garrotia.projectx.sprites.data.SpritePerk;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Displays the player's battle sprite.
 */
public final class BattleSpritePanel extends aC
    implements SetListener, SpriteCodes
{
    /**
     * Creates a new panel.
     */
    public BattleSpritePanel (final ProjectXContext ctx)
    {
        // Field initializers, including both request listeners, the label provider and the harness
        // filter, run after this super call returns and before the next line, so the listeners
        // below already exist when they are captured.
        super(ctx, false, "ui/battlesprite/interface_dev.dat");
        _ctx = ctx;
        playerObj = _ctx.getPlayerObject();
        // This first read is replaced by refresh() at the end of the constructor, which fetches
        // the active sprite again.
        _sprite = playerObj.getActiveSprite();

        _interface.addListener("dismiss", dismissListener());

        modelView = (L)_interface.getComponent("model");

        // add action listeners for the previous/next sprite buttons
        _interface.addListener("prevsprite", new ActionListener() {
            public final void actionPerformed (ActionEvent event) {
                // With no active sprite, currId is 0, which makes the loop below treat every
                // positive id as "above" the current one.
                int currId = (_sprite == null) ? 0 : _sprite.getId();
                int newId = 0, maxId = 0;
                // Finds the largest id below the current one. For ids {3, 5, 8} and current 5,
                // newId becomes 3; for current 3 nothing is lower, so newId stays 0 and id 0 is
                // sent.
                for (BattleSprite sprite : playerObj.sprites) {
                    int id = sprite.getId();
                    maxId = Math.max(id, maxId);
                    if (id < currId) {
                        newId = Math.max(newId, id);
                    }
                }
                // The wrap only applies when no sprite is active. With ids {3, 5, 8} the cycle
                // runs 8, 5, 3, 0, then back to 8.
                if (currId == 0 && newId == 0) {
                    newId = maxId;
                }
                _ctx.getClient().getService(SpriteService.class).equip(
                    newId, updateListener);
            }
        });
        _interface.addListener("nextsprite", new ActionListener() {
            public final void actionPerformed (ActionEvent event) {
                int currId = (_sprite == null) ? 0 : _sprite.getId();
                // Integer.MAX_VALUE marks "nothing found" for both searches, since any real id is
                // smaller.
                int newId = Integer.MAX_VALUE, minId = Integer.MAX_VALUE;
                // Finds the smallest id above the current one. For ids {3, 5, 8}, current 5 gives
                // 8, and current 8 finds nothing.
                for (BattleSprite sprite : playerObj.sprites) {
                    int id = sprite.getId();
                    minId = Math.min(id, minId);
                    if (id > currId) {
                        newId = Math.min(newId, id);
                    }
                }
                // Only reached when no id exceeds 0, such as an empty sprite set, where minId is
                // still Integer.MAX_VALUE.
                if (currId == 0 && newId == Integer.MAX_VALUE) {
                    newId = minId;
                }
                // Turns "nothing found" into id 0. With ids {3, 5, 8} the cycle runs 3, 5, 8, 0,
                // then 3 again.
                if (newId == Integer.MAX_VALUE) {
                    newId = 0;
                }
                _ctx.getClient().getService(SpriteService.class).equip(
                    newId, updateListener);
            }
        });
        _interface.addListener("btn_level_up", new ActionListener() {
            public final void actionPerformed (ActionEvent event) {
                // Sends the sprite id, 0L and false. The button is enabled in refresh() only when
                // the sprite reports isMaxed(), and it is disabled when no sprite is active.
                _ctx.getClient().getService(SpriteService.class).setLocked(_sprite.getId(),
                    0L, false, failureListener);
            }
        });
        _interface.addListener("btn_level_up_force", new ActionListener() {
            public final void actionPerformed (ActionEvent event) {
                if (_sprite == null) {
                    return;
                }
                // Same request as the plain level-up button, but with true as the third argument.
                _ctx.getClient().getService(SpriteService.class).setLocked(_sprite.getId(),
                    0L, true, failureListener);
            }
        });

        // add listeners for adjusting the level of the active sprite
        levelSlider = (Slider)_interface.getComponent("levelslider");
        // The timer delays the slider request so it is not sent on every small change.
        levelTimer = new LevelSliderTimer(this, _ctx.getApp().getRunQueue());
        levelSlider.getModel().addChangeListener(new ChangeListener() {
            public final void stateChanged (ChangeEvent event) {
                // Each change reschedules the timer. The request is made only after the slider has
                // stayed still for 500 ms, so dragging through many values sends at most one
                // request.
                levelTimer.schedule(500L);
            }
        });

        // set up harnesses list
        harnessList = new o<Harness>(ctx);
        harnessList.addListener(new ActionListener() {
            public final void actionPerformed (ActionEvent event) {
                // refresh() clears and refills this list and sets its selection. Without this
                // guard, that selection would send a setExpiry request for the harness the sprite
                // already has.
                if (updating) {
                    return;
                }
                Harness selected = harnessList.getSelected();
                // Sends the chosen harness's id for the active sprite. The list is visible only
                // when a sprite is active, because refresh() hides it otherwise.
                _ctx.getClient().getService(SpriteService.class).setExpiry(_sprite.getId(),
                    selected.getHarnessId(), updateListener);
            }
        });
        _interface.replace("harnesses", harnessList);

        // set up perks list
        perkList = new o<SpritePerk>(ctx);
        perkList.addListener(new ActionListener() {
            public final void actionPerformed (ActionEvent event) {
                // Same guard as the harness list, so refresh() calling setSelected does not send
                // an addPerk request.
                if (updating) {
                    return;
                }
                SpritePerk selected = perkList.getSelected();
                _ctx.getClient().getService(SpriteService.class).addPerk(_sprite.getId(),
                    selected, updateListener);
            }
        });
        _interface.replace("perks", perkList);

        // add listeners for power/ultimate adjustment
        for (int ii = 0; ii < 3; ii++) {
            // Copied into final locals so the anonymous listeners below capture this iteration's
            // values. Row 0 uses components "power1_1" to "power1_3" and "power1_ultimate".
            final int powerRow = ii;
            final String prefix = "power" + (powerRow + 1) + "_";
            for (int jj = 0; jj < 3; jj++) {
                final int column = jj;
                e_2 spinner =
                        (e_2)_interface.getComponent(prefix + (jj + 1));
                spinner.addListener(new ActionListener() {
                    public final void actionPerformed (ActionEvent event) {
                        if (_sprite == null) {
                            return;
                        }
                        // Sends the row and column of the spinner that fired, counting from 0. The
                        // new values come back through refresh().
                        _ctx.getClient().getService(SpriteService.class).setSlot(
                            _sprite.getId(), powerRow, column, updateListener);
                    }
                });
            }
            final o ultimateBox = (o)_interface.getComponent(
                prefix + "ultimate");
            ultimateBox.addListener(new ActionListener() {
                public final void actionPerformed (ActionEvent event) {
                    BattleSprite.SkillBonus bonus = (_sprite == null) ? null :
                        _sprite.getBonus(powerRow);
                    // Only a choice that differs from the sprite's current ultimate is sent, so
                    // programmatic selection in updatePowerRow sends nothing. The selected index
                    // is read as a position in Ultimate.values(), so the box items must follow the
                    // enum order.
                    if (bonus != null && bonus.ultimate.ordinal() !=
                            ultimateBox.getSelectedIndex()) {
                        Ultimate ultimate = Ultimate.values()[
                            ultimateBox.getSelectedIndex()];
                        _ctx.getClient().getService(SpriteService.class).useUltimate(
                            _sprite.getId(), powerRow, ultimate,updateListener);
                    }
                }
            });
        }

        // refresh() must run after every listener and list is in place, because it sets selections
        // and reads both lists.
        refresh();
        pack();
        ctx.getRoot().addWindow(this, true);
        center();
    }

    // documentation inherited from interface SetListener
    public final void entryAdded (EntryAddedEvent event)
    {
        onSpritesChanged(event);
    }

    // documentation inherited from interface SetListener
    public final void entryRemoved (EntryRemovedEvent event)
    {
        onSpritesChanged(event);
    }

    // documentation inherited from interface SetListener
    public final void entryUpdated (EntryUpdatedEvent event)
    {
        onSpritesChanged(event);
    }

    /**
     * Checks for changes to the player's sprite collection.
     */
    private void onSpritesChanged (EntryEvent event)
    {
        // Only changes to the set named "sprites" redraw the window; changes to any other set on
        // the player object are ignored.
        if (event.getName().equals("sprites")) {
            refresh();
        }
    }

    /**
     * Applies the level slider to the current sprite.
     */
    protected final void applyLevelSlider ()
    {
        // The slider holds the raw level, while the "level" label shows it plus one. For example,
        // a slider value of 4 displays as level 5.
        int targetLevel = levelSlider.getModel().getValue();
        // refresh() also sets the slider to the sprite's level, and this check then sends nothing
        // when the two values already match.
        if (_sprite == null || _sprite.getLevel() == targetLevel) {
            return;
        }
        _ctx.getClient().getService(AdminService.class).setSpriteLevel(
            targetLevel, updateListener);
    }

    /**
     * Updates the spinners in a power level.
     */
    private void updatePowerRow (int row)
    {
        // Callers must ensure an active sprite exists, because _sprite and its bonus for the row
        // are used without a null check; refresh() calls this only in its non-null branch.
        String prefix = "power" + (row + 1) + "_";
        BattleSprite.SkillBonus skill = _sprite.getBonus(row);
        boolean levelingUp = _sprite.getXpToNext() > 0;
        for (int jj = 0; jj < 3; jj++) {
            e_2 spinner =
                (e_2)getComponent(prefix + (jj + 1));
            spinner.setText(String.valueOf(skill.powers[jj]));
            // A spinner is editable only if its row is unlocked, the sprite still has XP to its
            // next level, and that power is below 3. For example, a power of 3 locks its spinner.
            spinner.setEnabled(_sprite.isSkillUnlocked(row) && levelingUp &&
                skill.powers[jj] < 3);
        }
        o ultimateBox = (o)
            _interface.getComponent(prefix + "ultimate");
        ultimateBox.setSelectedIndex(skill.ultimate.ordinal());
        // The ultimate can be picked only once, while it is still NONE and the row reports it is
        // ready.
        ultimateBox.setEnabled(skill.ultimate == Ultimate.NONE &&
                _sprite.isSkillReady(row));
    }

    /**
     * Refresh the sprite interface.
     */
    protected final void refresh ()
    {
        // Raised for the whole redraw so that list callbacks fired by clearItems, setItems or
        // setSelected return early; it is lowered at the end.
        updating = true;
        // fetch the active sprite
        _sprite = playerObj.getActiveSprite();
        // Only the first model config of the view is updated, to the sprite's model, or cleared
        // when there is no sprite.
        com.garrotia.opengl.model.Model modelConfig = modelView.getConfigModels()[0];

        if (_sprite == null) {
            _interface.setText("name", "");
            _interface.setText("level", "--");
            _interface.setText("skill_points", "--");
            _interface.setText("heat", "--");
            _interface.setText("appetite", "--");
            _interface.setText("rarity", "--");
            _interface.setEnabled("btn_level_up", false);

            _interface.setEnabled("btn_perk", false);
            harnessList.setVisible(false);
            perkList.clearItems();

            modelConfig.setConfig((String)null);
        } else {
            _interface.setText("name",
                _sprite.getConfigName() + " (" + _sprite.getId() + ")");
            _interface.setText("level", String.valueOf(_sprite.getLevel() + 1));
            // Shows the points left to spend: XP for the level minus total power. For example, 12
            // minus 9 shows "3".
            _interface.setText("skill_points",
                String.valueOf(
                    _sprite.getXpForLevel() - _sprite.getTotalPower()));
            // The multiplier is scaled and truncated, so 1.257 shows as "125%".
            _interface.setText("heat", String.valueOf(
                (int)(_sprite.getDifficultyMultiplier() * 100f)) + "%");
            // The fill ratio is taken at the current time converted to server time. For example,
            // 0.456 shows as "45%".
            _interface.setText("appetite", String.valueOf(
                (int)(_sprite.getFullRatio(
                    _ctx.getClient().toServerTime(System.currentTimeMillis())) * 100f)) + "%");
            _interface.setText("rarity", String.valueOf(_sprite.getTier()));
            _interface.setEnabled("btn_level_up", _sprite.isMaxed());
            levelSlider.getModel().setValue(_sprite.getLevel());

            for (int ii = 0; ii < 3; ii++) {
                updatePowerRow(ii);
            }

            // refresh the model
            modelConfig.setConfig(
                _sprite.getModelReference(_ctx.getConfigManager(), _ctx.getPlayerObject().color));

            // refresh the harnesses/perks available
            harnessList.clearItems();
            // Only harnesses that pass harnessFilter for the current sprite are listed.
            harnessList.setItems(Iterables.filter(
                playerObj.harnesses, harnessFilter), harnessRenderer);
            harnessList.setVisible(true);
            harnessList.setSelected(_sprite.getHarness());
            perkList.clearItems();
            // Perks are shown in their natural order, sorted into an immutable copy.
            perkList.setItems(Ordering.natural().immutableSortedCopy(
                _sprite.getActivePerks()).toArray());
            perkList.setSelected(_sprite.getCurrentPerk()); 
        }
        updating = false;
    }

    @Override
    protected final void wasAdded ()
    {
        super.wasAdded();
        // The window listens to the player object only while it is added, and wasRemoved() stops
        // this, so no refresh targets a window that is not shown.
        _ctx.getPlayerObject().addListener(this);
    }

    @Override
    protected final void wasRemoved ()
    {
        super.wasRemoved();
        _ctx.getPlayerObject().removeListener(this);
    }

    /**
     * Refreshes the interface once a level up request has been processed.
     */
    protected F failureListener = new F() {
        // refresh() runs from this first method.
        public final void aN (Object result) {
            refresh();
        }
        // This method, which takes a cause string, does nothing; the window then keeps its state
        // until a later refresh.
        public final void aq (String cause) {
            // sorry, wait for our refresh
        }
    };

    /**
     * Called when we attempt an update that doesn't return changes.
     */
    protected D updateListener = new D() {
        // Used for requests whose effect is seen by rereading the player object; refresh() runs
        // from this method.
        public final void pQ () {
            refresh();
        }
        // A failed request leaves the window as it is until the next "sprites" change triggers
        // refresh().
        public final void aq (String cause) {
            // sorry, wait for our subscriber update
        }
    };

    /** Harness label provider. **/
    private o.d<Harness> harnessRenderer =
            new HarnessLabelProvider(this);

    /** Whether or not the interface is updating. */
    protected boolean updating;

    /** Interface context. **/
    protected ProjectXContext _ctx;

    /** Player object **/
    protected PlayerObject playerObj;

    /** Active sprite, if we have one. */
    protected BattleSprite _sprite;

    /** Harnesses we have. */
    protected o<Harness> harnessList;

    /** Perks we have. */
    protected o<SpritePerk> perkList;

    /** The level slider timer. */
    protected com.samskivert.util.Interval levelTimer;

    /** The view that shows the sprite model. */
    private L modelView;

    /** The level slider. */
    private Slider levelSlider;

    /** Used to filter the harnesses compatible with the active sprite. */
    private com.google.common.base.Predicate<Harness> harnessFilter =
            new com.google.common.base.Predicate<Harness>() {
        public final boolean apply (Harness harness)
        {
            // Relies on an active sprite; it is applied only within refresh()'s non-null branch,
            // through Iterables.filter.
            return _sprite.isHarnessCompatible(
                _ctx.getConfigManager(), harness);
        }
    };
}
