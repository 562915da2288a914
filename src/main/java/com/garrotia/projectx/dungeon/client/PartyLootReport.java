/*
 * Builds the loot report window for up to four party members, the local player first, from the
 * level party object's members, equipment and loot maps. Each slot gets a coloured name, the
 * member's equipment on its model widgets, crown panels, item pills and a scroll area capped to
 * the screen height. The owner fills a boot countdown label through update, passing whole seconds,
 * and can hide it with hideBootTimer.
 */
package com.garrotia.projectx.dungeon.client;

import com.google.common.collect.Lists;
import com.google.common.collect.Multiset;
import com.samskivert.util.ac;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.export.b_2;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.L;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.q;
import com.garrotia.opengl.renderer.Color4f;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.client.ui.InterfaceWindow;
import com.garrotia.projectx.data.PlayerEquipment;
import com.garrotia.projectx.dungeon.data.LevelPartyObject;
import com.garrotia.projectx.dungeon.data.Loot;
import com.garrotia.projectx.dungeon.data.PartyMember;
import com.garrotia.projectx.item.client.ItemPanel;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.equip.ConfigManagerSource;
import com.garrotia.projectx.tools.PseudoPlayer;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.Iterator;
import java.util.List;

/**
 * Shows the party members and their loot.
 */
public class PartyLootReport extends InterfaceWindow
    implements SceneView.TickHandler
{
    public PartyLootReport (ProjectXContext ctx, SceneView dstate)
    {
        // Party Size tells the layout how many slots to show, capped at four to match the slot
        // loop below; a six-member party still shows four.
        super(ctx, false, "ui/report/parts/cardholder_fresh.dat",
                "Party Size",  String.valueOf(Math.min(ctx.getPartyDirector().getPartyObject(LevelPartyObject.class).members.size(), 4)));

        _ctx = ctx;
        party = _ctx.getPartyDirector().getPartyObject(LevelPartyObject.class);
        _cfgmgr = _ctx.getConfigManager();

        // show players
        int slot = 1;
        int localoid = _ctx.getPlayerObject().getOid();
        // Looking the local player up first puts them in slot 1; if they are absent, numbering
        // simply starts with the other members.
        PartyMember member = party.members.get(localoid);
        // show local player first
        if (member != null)
        {
            addPlayerSlot(member, slot++);
        }
        for (Iterator iter = party.getMembers().iterator(); iter.hasNext();)
        {
            member = (PartyMember)iter.next();
            if (member.getPlayerOid() == localoid)
            {
                continue;
            }
            addPlayerSlot(member, slot++);
            // slot has already been advanced here, so the loop stops once slot 4 is filled,
            // keeping the count in line with Party Size.
            if (slot > 4)
            {
                break;
            }
        }
        
        // get handles on some stuff
        bootTimerLabel = (Label)getComponent("boottimer");
        // Starts the clock at 00:00 until the owner supplies a real value.
        update(0);
    }

    public void update(int remaining)
    {
        // remaining is in seconds, so 125 gives 2 minutes and 5 seconds, shown as 02:05. Minutes
        // are not wrapped, so 6000 shows 100:00.
        int minutes = remaining / 60;
        int seconds = remaining % 60;
        String minstr = String.format("%1$02d", minutes);
        String secstr = String.format("%1$02d", seconds);
        bootTimerLabel.setText(minstr + ":" + secstr);
    }

    public void hideBootTimer()
    {
        bootTimerLabel.setVisible(false);
        getComponent("exitin").setVisible(false);
    }

    @Override // from InterfaceWindow
    protected void layoutWindow (int screenWidth, int screenHeight)
    {
        // Do the standard layout.
        super.layoutWindow(screenWidth, screenHeight);

        // Pack and center the window.
        this.pack();
        // Packing after the base layout sizes the window to its filled content, and centering must
        // follow because it depends on that size.
        this.center();
    }

    /**
     * Fills in the player slot with the given number for the supplied party member.
     */
    private void addPlayerSlot(PartyMember member, int slot)
    {

        // Component names are built from the slot number, so slot 2 uses uiPlayer2Loot,
        // labelPlayerName2 and player2Model.
        ay playerPanel = (ay)_interface.getComponent("uiPlayer" + slot + "Loot");
        Label nameLabel = (Label)_interface.getComponent("labelPlayerName" + slot);
        Iterable playerModels = _interface.getComponents("player" + slot + "Model", L.class);

        // The member's colour value selects a colour entry, whose colourized root becomes the name
        // label's colour.
        nameLabel.setStyleConfig("WindowTitle_Bold", "Size", 22, "Color", new Color4f(_ctx.getColorPository().aU(member.color).getColorizedRoot()));
        nameLabel.setText(member.name.toString());

        PlayerEquipment equip = party.equipment.get(member.getPlayerOid());
        // Without equipment for this member, the model widgets are hidden rather than left showing
        // whatever the layout held.
        if (equip != null)
        {
            for (Iterator iter = playerModels.iterator(); iter.hasNext();)
            {
                L modelWidget = (L)iter.next();
                com.garrotia.opengl.model.Model model = modelWidget.getConfigModels()[0];
                model.setConfig(equip.getModelConfig(_ctx, 0, true));
                model.tick(b_2.g.f(0.5F, 1.0F));
            }
        }
        else
        {
            // no equipment, hide the models
            for (Iterator iter = playerModels.iterator(); iter.hasNext();)
            {
                L modelWidget = (L)iter.next();
                modelWidget.setVisible(false);
            }
        }

        // hide the marks
        playerPanel.getComponent("marks").setVisible(false);

        Container lootContainer = (Container)(playerPanel.getComponent("loots"));
        // Loot is keyed by the member's key, while equipment above is keyed by player oid.
        Loot loot = party.loot.get(member.getKey());
        if (loot != null && loot.hasLoot())
        {
            // remove the placeholder text label, we'll be replacing it.
            lootContainer.remove(1);

            List loots = Lists.newArrayList();
            for (Iterator iter = loot.loot.entrySet().iterator(); iter.hasNext();)
            {
                Multiset.Entry<ConfigReference<ItemConfig>> entry = (Multiset.Entry<ConfigReference<ItemConfig>>)iter.next();
                ItemConfig cfg = (ItemConfig)_cfgmgr.a(ItemConfig.class, entry.getElement());
                ItemConfig.Original ocfg = (cfg == null) ? null : cfg.getOriginal(_cfgmgr);
                // Items whose config or original config cannot be resolved are left out of the
                // list.
                if (ocfg != null)
                {
                    LootEntry lentry = new LootEntry();
                    // The count comes from the multiset, so three copies of one item make a single
                    // entry with count 3.
                    lentry.count = entry.getCount();
                    lentry.ref = entry.getElement();
                    lentry.itemConfig = ocfg;
                    lentry.name = ocfg.getDisplayName(_ctx, lentry.ref);
                    loots.add(lentry);
                }
            }

            ac.sort(loots);

            // Regular and promotional crowns each get their own panel, and only when positive; the
            // promotional one uses the m.promo_crowns title.
            if (loot.crowns > 0)
            {
                ay panel = new ay(_ctx, "ui/report/parts/interface_crownspill.dat", "Crowns", PseudoPlayer.formatNumber(loot.crowns));
                lootContainer.add(panel);
            }

            if (loot.promoCrowns > 0)
            {
            	ay panel = new ay(_ctx, "ui/report/parts/interface_crownspill.dat",
            	        "Crowns", PseudoPlayer.formatNumber(loot.promoCrowns), "Title", "m.promo_crowns");
                lootContainer.add(panel);
            }

            // Item pills are added after the crown panels, in the order of the loots list.
            for (Iterator iter = loots.iterator(); iter.hasNext();)
            {
                LootEntry entry = (LootEntry)iter.next();
                Item item = entry.itemConfig.createItem((ConfigManagerSource)_ctx, entry.ref);
                // The pill implies one item, so a count of 3 is stored as 2 extra.
                item.setExtraCount(entry.count - 1); // 1 is always implied.
                lootContainer.add(ItemPanel.createItemPill(_ctx, entry.name, entry.itemConfig, entry.ref, item));
            }
        }
        else
        {
            // no loots, hide the container.
            lootContainer.setVisible(false);
        }

        q scrollPanel = playerPanel.getComponent("scroll");
        // A hidden loot container also hides its scroll panel. Otherwise the scroll panel's
        // preferred height is clamped to the display height minus 530, so on a 900-pixel display
        // anything taller than 370 is cut to 370.
        if (!lootContainer.isVisible())
        {
            scrollPanel.setVisible(false);
        }
        else
        {
            // adjust prefsize (and really, just the height) to the available space on the screen.
            com.garrotia.opengl.gui.util.Dimension newPrefSize = scrollPanel.getPreferredSize(-1, -1);
            int availableSpace = _ctx.getApp().getDisplayHeight() - 530;
            if (newPrefSize.height > availableSpace)
            {
                newPrefSize.height = availableSpace;
                scrollPanel.setPreferredSize(newPrefSize);
            }
        }
    }

    /**
     * A structure for capturing a loot entry and sorting it.
     */
    public static final class LootEntry
        implements Comparable
    {
        public ConfigReference<ItemConfig> ref;
        public ItemConfig.Original itemConfig;
        public String name;
        public int count = 1;

        protected LootEntry ()
        {
        }

        /**
         * Puts higher rarity first, then ItemConfig.Level originals before other kinds, then names
         * in ascending order. For example, of two rarity-2 items where one is a Level, the Level
         * comes first whatever the names.
         */
        public int compareTo (Object other0)
        {
            LootEntry other = (LootEntry)other0;
            LootEntry self = this;

            // We sort by rarity (if available) first.
            if (self.itemConfig.rarity > other.itemConfig.rarity)
            {
                return -1;
            }
            else if (other.itemConfig.rarity > self.itemConfig.rarity)
            {
                return 1;
            }

            // Level items appear on top of mundane items.
            boolean selfLevel = (self.itemConfig instanceof ItemConfig.Level);
            boolean otherLevel = (other.itemConfig instanceof ItemConfig.Level);
            if (selfLevel != otherLevel)
            {
                return selfLevel ? -1 : 1;
            }

            // and if necessary we sort by name
            return self.name.compareTo(other.name);
        }
    }

    /** The current context. */
    private ProjectXContext _ctx;

    /** The party object. */
    private LevelPartyObject party;

    /** The config manager. */
    private ConfigManager _cfgmgr;

    /** The boot countdown clock. */
    private Label bootTimerLabel;
}
