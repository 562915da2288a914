/*
 * Builds the player status HUD from "ui/hud_v2/interface_status.dat": the knight's name, the rank
 * label and icon, rendered portraits of the player and the active pet, and the health and shield
 * bars. When added, the widget registers a StatusDataListener on the player object and runs every
 * refresh. The listener then sends attribute, equipment and sprite-set changes to the matching
 * refresh method until wasRemoved unregisters it. Health is measured in pips: it is converted to
 * pixels and spread over three bar segments of up to 360 pixels each. Shield values are scaled to
 * an arc in degrees. Each PortraitWidget renders one idle frame of a model into a masked static
 * icon.
 */
package com.garrotia.projectx.client.hud;

import com.google.common.collect.ImmutableList;
import com.garrotia.config.ConfigReference;
import com.garrotia.openal.util.AudioContext;
import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.ConfigurableWidget;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.MaskedImage;
import com.garrotia.opengl.gui.ModelView;
import com.garrotia.opengl.gui.WidgetBase;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener2;
import com.garrotia.opengl.gui.icon.IconImage;
import com.garrotia.opengl.gui.icon.ImageIcon;
import com.garrotia.opengl.model.Animation;
import com.garrotia.opengl.model.Model;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.dobj.AttributeListener;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.presents.dobj.ElementUpdateListener;
import com.garrotia.presents.dobj.ElementUpdatedEvent;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.SetListener;
import com.garrotia.projectx.client.ClientController;
import com.garrotia.projectx.client.PlayerContextMenu;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXOccupantInfo;
import com.garrotia.projectx.dungeon.util.ItemDefenseCalculator;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.mission.util.MissionLister;
import com.garrotia.projectx.sprites.data.BattleSprite;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

import java.util.List;

public class StatusHud extends ConfigurableWidget implements ClientController.HoverListener
{
    protected ProjectXContext _ctx;
    protected SceneView hudController;
    private PortraitWidget playerPortrait;
    private PortraitWidget petPortrait;

    public StatusHud (ProjectXContext ctx, SceneView hctrl)
    {
        super(ctx);
        this.setHoverable(false);
        this.setConfig("ui/hud_v2/interface_status.dat");
        _ctx = ctx;
        this.hudController = hctrl;
    }

    /**
     * Passing true disables both the personal-menu button and the pet rim button and makes them
     * stop reacting to hover; either button may still be null before its portrait has been
     * created.
     */
    public void setInteractive (boolean pet) {
        if(this.personalMenuButton != null) {
            this.personalMenuButton.setEnabled(!pet);
            this.personalMenuButton.setHoverable(!pet);
        }
        if(this.petPortrait != null) {
            this.petPortrait.getRimButton().setEnabled(!pet);
            this.petPortrait.getRimButton().setHoverable(!pet);
        }
    }

    // documentation inherited from interface HoverListener
    public void setActive (boolean hovering)
    {
        // The flag is inverted, so both buttons are enabled while hovering and disabled otherwise.
        setInteractive(!hovering);
    }

    protected final void refreshName ()
    {
        setText("name", _ctx.getPlayerObject().knight.toString());
    }

    protected final void refreshRank ()
    {
        PlayerObject player = _ctx.getPlayerObject();
        MessageBundle mission = _ctx.getMessageManager().getBundle("mission");
        final ConfigurableWidget portrait = (ConfigurableWidget)getComponent("portrait_player");
        // The rank and subrank are composed into a "c.rank" message and translated through the
        // "mission" bundle.
        portrait.setText("rank_label", mission.xlate(MessageBundle.compose("c.rank", player.rank.rank, player.rank.subrank)));
        ProjectXOccupantInfo.Type playerType = player.getType();
        // The occupant type's icon wins; only when it has none does the icon come from the
        // prestige rank. A null result clears the icon.
        String rank = playerType.getIcon();
        if(rank == null) {
            rank = MissionLister.prestigeRankFor(player.prestige).getIcon();
        }
        ((Label)portrait.getComponent("rank_icon")).setIcon(rank == null ? null : new ImageIcon(_ctx.getImageCache().getImage(rank, _ctx.getColorPository().getColorizations(playerType.isNormal() ? getPortraitColor() : 0))));
    }

    protected final void refreshPersonalMenu ()
    {
        // The portrait and its rim-button listener are created once, and later calls only
        // re-render the model.
        if (playerPortrait == null) {
            playerPortrait = new PortraitWidget((ConfigurableWidget) getComponent("portrait_player"), true) {
                @Override
                protected final ConfigReference<ModelConfig> createModelConfig() {
                    return _ctx.getPlayerObject().createPlayerModel(_ctx.getConfigManager());
                }
            };
            personalMenuButton = playerPortrait.getRimButton();
            personalMenuButton.setTooltipText(_ctx.xlate("projectx", "m.personal_menu"));
            personalMenuButton.addListener(new ActionListener2() {
    
                public final void actionPerformed (ActionEvent event) {
                    openPersonalMenu();
                }
            });
        }
        playerPortrait.update();
    }

    protected final void refreshPet ()
    {
        if(petPortrait == null) {
            petPortrait = new PortraitWidget((ConfigurableWidget)getComponent("portrait_pet"), false) {
                @Override
                protected final ConfigReference<ModelConfig> createModelConfig() {
                    BattleSprite activeSprite = _ctx.getPlayerObject().getActiveSprite();
                    // With no active sprite there is no model config; refreshPet hides this
                    // portrait in that case and skips its update.
                    return activeSprite == null ? null : activeSprite.getModelReference(_ctx.getConfigManager(), getPortraitColor());
                }
            };
            petPortrait.getRimButton().addListener(new ActionListener2() {
    
                public final void actionPerformed (ActionEvent event) {
                    hudController.getClientController().openPetMenu();
                }
            });
        }
        BattleSprite activeSprite = _ctx.getPlayerObject().getActiveSprite();
        petPortrait.setVisible(activeSprite != null);
        if(activeSprite != null) {
            petPortrait.update();
        }
        
        // Every pet refresh also resets the health bar.
        refreshHealth(true);
    }

    protected final void openPersonalMenu() {
        PlayerContextMenu pcm = PlayerContextMenu.create(_ctx, getWindow());
        pcm = wrapMenu(pcm);
        pcm.popup(false);
    }
    
    /**
     * An overridable hook; by default it adds item, social, guild and character options, in that
     * order.
     */
    protected PlayerContextMenu wrapMenu(PlayerContextMenu pcm) {
        return pcm.addItemOptions().addSocialOptions().addGuildOptions().addCharacterOptions();
    }
    
    /**
     * When displayed and target differ, setBarValues draws the gap in a Heal or Damage colour.
     */
    public int healthDisplayed, healthTarget, healthBase, maxHealth;
    protected void refreshHealth(boolean rebuild) {
        PlayerObject player = _ctx.getPlayerObject();
        int itemHealth = ItemDefenseCalculator.totalItemScore(player, _ctx.getConfigManager(), 0);
        // Max health is 200 pips plus the equipment score: an item score of 100 gives 300. All
        // four values are set to it, so no difference segment is drawn.
        maxHealth = 200 + itemHealth;
        healthTarget = healthBase = healthDisplayed = maxHealth;
        
        updateHealthBar();
    }
    
    public int shieldDisplayed, shieldTarget;
    protected int shieldBase, shieldCapacity;
    private int shieldArc;
    protected void refreshShield(boolean rebuild) {
        PlayerObject player = _ctx.getPlayerObject();
        ItemConfig.Shield shieldConfig;
        // Slot 2 is treated as the shield slot; with no item or no shield config, capacity is 0
        // and updateShieldBar hides the shield container.
        Item item = player.getEquipmentItem(2);
        if(item != null) {
            shieldConfig = item.getConfig(ItemConfig.Shield.class, _ctx.getConfigManager());
        } else {
            shieldConfig = null;
        }
        shieldCapacity = shieldConfig == null ? 0 : shieldConfig.getMaxHealth(_ctx.getConfigManager(), 0);
        shieldTarget = shieldDisplayed = shieldCapacity;
        updateShieldArc(shieldConfig);
        updateShieldBar();
    }
    
    protected final void updateShieldArc(ItemConfig.Shield shieldConfig) {
        int level = shieldConfig == null ? 0 : (shieldConfig.rarity + 1);
        // Each rarity step fills one sixth of a circle: rarity 2 gives level 3 and an arc of 180;
        // no shield gives 0.
        shieldArc = (360 * level) / 6;
    }
    
    protected void updateHealthBar() {
        this.setBarValues("health_ui", true, healthDisplayed, healthTarget, maxHealth, compact?20:32, healthVariant);
        StatusHud owner = this;
        {
            // show at least 1% while any health remains
            setText("vitapod", compact?"":owner.maxHealth <= 0?"0%":(Math.min(owner.healthDisplayed, owner.healthTarget)*100) / owner.maxHealth == 0 && Math.min(owner.healthDisplayed, owner.healthTarget) > 0 ? "1%" : (Math.min(owner.healthDisplayed, owner.healthTarget)*100) / owner.maxHealth+"%");
        }
        String heartVariant = "Default";
        // The heart style depends on the pixel width of max health: 3000 pips gives 900 px, above
        // 720, so Gold; 1500 gives 450 px, so Silver.
        int healthPixels = this.toPixels(maxHealth);
        if(healthPixels > 360 * 2) heartVariant = "Gold";
        else if(healthPixels > 360) heartVariant = "Silver";
        
        this.getComponent("vitapod").setStyleConfig("Hud/Status/Health/Heart/Heart", "Variant", heartVariant);
        this.setEnabled("vitapod", healthTarget > 0);
    }
    
    public final void updateShieldBar() {
        this.setVisible("container_shield", shieldCapacity > 0);
        // The capacity check also prevents division by zero in the arc scaling; for example,
        // displayed 50 of capacity 100 on a 180 arc gives 90.
        if(shieldCapacity > 0) {
            this.setBarValues("shield_ui", false, (shieldDisplayed * shieldArc)/shieldCapacity, (shieldTarget * shieldArc) / shieldCapacity, shieldArc, compact?32:20, shieldVariant);
            this.setEnabled("shield", shieldTarget > 0);
        }
    }
    

    private void setBarValues(String barHudName, boolean constrain, int minimum, int maximum, int prefMaximum, int maxSize, String variant) {
        // The smaller value sets the solid segments and the larger sets the difference segments;
        // the colour type is "Heal" when the first argument exceeds the second, otherwise
        // "Damage".
        int base = Math.min(minimum, maximum);
        int current = Math.max(minimum, maximum);
        String type = minimum > maximum ? "Heal" : "Damage";
        // Health is given in pips and converted here, while the shield values already arrive in
        // arc degrees.
        if (constrain) {
            base = this.toPixels(base);
            current = this.toPixels(current);
            prefMaximum = this.toPixels(prefMaximum);
        }
        ConfigurableWidget barWidget = (ConfigurableWidget)this.getComponent(barHudName);
        // Each of the three segment pairs takes up to 360 pixels of what is left: a solid value of
        // 500 gives 360 to "health" and 140 to "health1".
        int prefWidth = Math.min(base, 360);
        int prefWidthDifference = Math.min(current, 360);
        barWidget.getComponent("health").setPreferredSize(prefWidth, maxSize);
        barWidget.getComponent("health_difference").setPreferredSize(prefWidthDifference, maxSize);
        base -= 360;
        current -= 360;
        prefWidth = Math.min(base, 360);
        prefWidthDifference = Math.min(current, 360);
        barWidget.getComponent("health1").setPreferredSize(prefWidth, maxSize);
        barWidget.getComponent("health_difference1").setPreferredSize(prefWidthDifference, maxSize);
        base -= 360;
        current -= 360;
        prefWidth = Math.min(base, 360);
        prefWidthDifference = Math.min(current, 360);
        barWidget.getComponent("health2").setPreferredSize(prefWidth, maxSize);
        barWidget.getComponent("health_difference2").setPreferredSize(prefWidthDifference, maxSize);
        // The backing covers the maximum, capped at one 360-pixel segment.
        prefWidth = Math.min(prefMaximum, 360);
        barWidget.getComponent("health_backing").setPreferredSize(prefWidth, maxSize);
        barWidget.getComponent("health_difference").setStyleConfig("Health", "Color", type, "Variant", variant);
        barWidget.getComponent("health_difference1").setStyleConfig("Health", "Color", type, "Variant", variant);
        barWidget.getComponent("health_difference2").setStyleConfig("Health", "Color", type, "Variant", variant);
    }
    
    protected boolean compact = false;
    protected void setCompact(boolean compact) {
        this.compact = compact;
        // The health heart is 20 when compact and 32 otherwise, and the shield icon uses the
        // reverse sizes.
        int portraitSize = compact?20:32;
        this.healthVariant = compact ? "Pip Half" : "Pip";
        this.shieldVariant = compact ? "Bar" : "Bar Half";

        // The third argument is passed as the Colorization style value of every bar segment.
        this.applyBarStyle("health_ui", healthVariant, 261);
        this.applyBarStyle("shield_ui", shieldVariant, this.getShieldBarWidth());
        this.getComponent("vitapod").setPreferredSize(portraitSize, portraitSize);
        this.getComponent("container_vitapod").setPreferredSize(32, portraitSize);
        int shieldSize = compact ? 32 : 20;
        this.getComponent("shield").setPreferredSize(shieldSize, shieldSize);
        this.getComponent("container_shield").setPreferredSize(32, shieldSize);
        
        this.updateHealthBar();
        this.updateShieldBar();
    }
    
    protected int getShieldBarWidth() {
        return 275;
    }
    
    private String healthVariant, shieldVariant;
    
    /**
     * The segment, difference and backing children that applyBarStyle restyles inside each bar
     * widget.
     */
    private List<String> healthBarNames = ImmutableList.<String>of("health", "health1", "health2", "health_difference", "health_difference1", "health_difference2", "health_backing");
    
    private void applyBarStyle(String hudName, String variant, int colorization) {
        ConfigurableWidget bar = (ConfigurableWidget)this.getComponent(hudName);
        for(String health : healthBarNames) {
            WidgetBase health1 = bar.getComponent(health);
            String variantText = variant;
            // The second and third segments get " Silver" and " Gold" added to the variant, which
            // matches the way setBarValues fills them in order.
            if("health1".equals(health)) {
                variantText += " Silver";
            } else if("health2".equals(health)) {
                variantText += " Gold";
            }
            health1.setStyleConfig("Health-Recolor", "Variant", variantText, "Colorization", Integer.valueOf(colorization));
            health1.invalidate();
        }
        // After the loop, the backing is given the separate "Backing" style with the plain
        // variant.
        WidgetBase healthBacking = bar.getComponent("health_backing");
        healthBacking.setStyleConfig("Backing", "Variant", variant);
        healthBacking.invalidate();
    }
    
    private static int toPixels(int pips) {
        // Converts pips to pixels as pips * 12 / 40 in integer division, so 200 pips give 60
        // pixels and 400 give 120.
        int silver = (pips * 12) / 40;
        int gold = (pips / 200) * 0;
        return silver + gold;
    }

    /**
     * Overridable; the player's color drives the rank icon colorization, the pet model and the
     * portrait backdrops.
     */
    protected int getPortraitColor() {
        return _ctx.getPlayerObject().color;
    }

    @Override
    protected void wasAdded ()
    {
        super.wasAdded();
        // The listener is registered before the refreshes so that no change arriving while they
        // run is missed.
        this._ctx.getPlayerObject().addListener(this.statusListener);
        refreshName();
        refreshRank();
        refreshPersonalMenu();
        refreshPet();
        // setCompact sets the bar variants and redraws both bars, and refreshShield then loads the
        // real shield values.
        setCompact(false);
        refreshShield(true);
    }

    @Override
    protected void wasRemoved ()
    {
        super.wasRemoved();
        this._ctx.getPlayerObject().removeListener(this.statusListener);
    }

    /**
     * Sends player-object changes to the matching StatusHud refresh so that the HUD tracks the
     * server state.
     */
    public final class StatusDataListener implements AttributeListener, ElementUpdateListener, SetListener<DSet.Entry>
    {
        protected StatusDataListener () {
            this.owner = StatusHud.this;
        }
    
        public final void onAttributeChanged (AttributeChangedEvent event)
        {
            String attr = event.getName();
            // Appearance attributes re-render the player portrait and then fall through to
            // refreshPet at the end.
            if(attr.equals("color") || attr.equals("eye") || attr.equals("height") || attr.equals("flags")) {
                owner.refreshPersonalMenu();
            } else if(attr.equals("knight")) {
                owner.refreshName();
                return;
            } else if(attr.equals("rank") || attr.equals("prestige") || attr.equals("flags")) {
                owner.refreshRank();
                return;
            } else if(!attr.equals("equippedSprite") && !attr.equals("pvpGame")) {
                return;
            }
            owner.refreshPet();
        }
    
        public final void onElementUpdated (ElementUpdatedEvent event) {
            // An equipment change can alter the player's model, the item score behind max health
            // and the shield item, so all three are refreshed.
            if (event.getName().equals("equipment")) {
                owner.refreshPersonalMenu();
                owner.refreshHealth(true);
                owner.refreshShield(true);
            }
        }
    
        public final void onEntryAdded (EntryAddedEvent<DSet.Entry> event) {
            onSpritesEntry(event);
        }
    
        public final void onEntryUpdated (EntryUpdatedEvent<DSet.Entry> event) {
            onSpritesEntry(event);
        }
    
        public final void onEntryRemoved (EntryRemovedEvent<DSet.Entry> event) {
            onSpritesEntry(event);
        }
    
        /**
         * Any added, updated or removed entry in the "sprites" set refreshes the pet portrait and
         * health.
         */
        private void onSpritesEntry (EntryEvent<DSet.Entry> event) {
            if ("sprites".equals(event.getName())) {
                owner.refreshPet();
            }
        }
        
        private StatusHud owner;
    }

    /**
     * Turns a portrait slot into a static image: the "model" child is swapped for a label, and the
     * ModelView is kept off-screen to render the model into that label's icon.
     */
    public abstract class PortraitWidget {

        public PortraitWidget (ConfigurableWidget widget, boolean playerPortrait)
        {
            this.owner = StatusHud.this;
            this.parentWidget = widget;
            this.mini = playerPortrait;
            this.modelView = (ModelView)widget.getComponent("model");
            // The player portrait renders at 150 and the pet portrait at 60.
            int size = this.mini?150:60;
            this.modelView.setSize(size, size);
            this.portraitIcon = new Label((AudioContext)StatusHud.this._ctx, (IconImage)null);
            this.portraitIcon.setHoverable(false);
            widget.replace("model", portraitIcon);
            this.rimButton = new Button(widget.getContext(), "") {
                @Override
                public final boolean contains (int x, int y) {
                    // The hit test accepts only points inside the ellipse inscribed in the
                    // button's bounds: on a 40x40 button, an offset of (15,15) from the center
                    // gives 225/400 + 225/400 = 1.125, so the corner misses.
                    float xRadius = _width / 2f;
                    float yRadius = _height / 2f;
                    float xCenter = x - _x - xRadius;
                    float yCenter = y - _y - yRadius;
                    if ((xCenter * xCenter) / (xRadius * xRadius) + (yCenter * yCenter) / (yRadius * yRadius) < 1f) {
                        return true;
                    }
                    return false;
                }
            };
            this.rimButton.setStyleConfig("Rim/Rim");
            widget.replace("rim_button", rimButton);
        }
    
        public final void update() {
            PlayerObject player =  owner._ctx.getPlayerObject();
            // One frame is rendered: the view is unfrozen, the idle animation is started and
            // advanced 0.5 seconds, then the view is frozen and drawn once for the masked image.
            modelView.setStatic(false);
            // The first model of the view receives the config, and that config must provide an
            // "idle" animation.
            Model model = modelView.getConfigModels()[0];
            model.setConfig(createModelConfig());
            Animation animation = model.getAnimation("idle");
            animation.start();
            model.tick(0.5f);
            modelView.setStatic(true);
            modelView.render();
            // The player portrait uses the "portrait" mask and the pet portrait uses
            // "portrait_mini".
            String maskPortrait = mini ? "ui/hud_v2/images/portrait/mask.png" : "ui/hud_v2/images/portrait_mini/mask.png";
            MaskedImage mask = new MaskedImage(
                    modelView.getImage(), 
                    owner._ctx.getImageCache().getImage(maskPortrait)
            );
            portraitIcon.setIcon(new ImageIcon(mask));
            parentWidget.getComponent("backdrop").setStyleConfig("Backing/Backdrop", "Colorization", Integer.valueOf(owner.getPortraitColor()));
        }
        
        protected abstract ConfigReference<ModelConfig> createModelConfig();
        
        public final Button getRimButton() {
            return this.rimButton;
        }
        
        public final void setVisible(boolean visible) {
            this.parentWidget.setVisible(visible);
        }
        private ModelView modelView;
        private Label portraitIcon;
        private Button rimButton;
        private ConfigurableWidget parentWidget;
        private boolean mini;
        private StatusHud owner;
    }

    /**
     * Set by refreshPersonalMenu; null until the first refresh, which setInteractive checks for.
     */
    private Button personalMenuButton;

    /**
     * Built with the widget and registered on the player object only between wasAdded and
     * wasRemoved.
     */
    private StatusDataListener statusListener = new StatusDataListener();

}
