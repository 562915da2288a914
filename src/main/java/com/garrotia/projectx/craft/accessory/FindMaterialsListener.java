/*
 * Handles the find-materials button for one material by opening a link window. The window lists
 * the rotating gates in the player's home town that offer any of the material's themes. Tiers are
 * scanned from the first whose maximum rarity reaches the material's rarity up to tier 2. Each
 * match adds a link that is enabled only if the player has unlocked that tier's slot. When nothing
 * matches, the window shows a not-found message naming the material.
 */
package com.garrotia.projectx.craft.accessory;

import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.projectx.client.ui.ActionPanel;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.dungeon.data.RotatingGateSummary;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.util.MessageBundle;

import java.util.Set;

final class FindMaterialsListener implements ActionListener
{
    /**
     * The name and the owner are also read by MaterialFinderWindow for its title and message
     * bundle.
     */
    final String name;
    final MaterialsPanel owner;

    FindMaterialsListener (MaterialsPanel owner, String name, ItemConfig.Original item, Set themes)
    {
        this.owner = owner;
        this.name = name;
        this.original = item;
        this.themes = themes;
    }

    public final void actionPerformed (ActionEvent event)
    {
        ActionPanel urlWindow = new MaterialFinderWindow(this, owner._ctx, owner.getWindow());
        // skip the tiers whose difficulty is below the material's rarity
        int startingTier = 0;
        // Example: with tier maximums 2, 4 and 6 and a rarity of 3, tier 0 is skipped and the
        // search starts at tier 1.
        while (DungeonCodes.TIER_MAX_RARITIES.get(startingTier).intValue() < original.rarity) {
            startingTier++;
        }

        PlayerObject player = owner._ctx.getPlayerObject();
        int townId = player.homeTown.getTownId();

        boolean found = false;
        for (int tier = startingTier; tier < 3; tier++) {
            int gateIndex = 0;
            RotatingGateSummary gs;
            // Gate indexes count up from 0 until getRotatingGate returns null, so every gate in
            // the town is checked once per tier.
            while ((gs = owner._ctx.getServerObject().getRotatingGate(townId, gateIndex)) != null) {
                // each gate lists two themes per tier
                if (themes.contains(gs.themes[tier<<1]) || themes.contains(gs.themes[(tier<<1)+1])) {
                    found = true;
                    // The text shows 1-based tiers while the link keeps the 0-based tier, so tier
                    // 1 reads as 2 and links to "arcade:<gate>:1".
                    int url_tier = tier+1;
                    urlWindow.addLink("craft", MessageBundle.compose("m.mat_found", gs.getName(), MessageBundle.taint(url_tier)), "arcade:" + gateIndex + ":" + tier).setEnabled(player.hasSlotUnlocked(tier));
                }
                gateIndex++;
            }
        }
        
        if (!found) {
            urlWindow.addMessage("craft", MessageBundle.tcompose("m.mat_not_found", name));
        }
        urlWindow.display(false);
    }

    private ItemConfig.Original original;
    private Set themes;
}
