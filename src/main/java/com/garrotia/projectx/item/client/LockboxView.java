package com.garrotia.projectx.item.client;

import com.google.common.collect.LinkedHashMultiset;
import com.google.common.collect.Lists;
import com.google.common.collect.Multiset;
import com.samskivert.util.E;
import com.garrotia.miso.client.ResolutionView;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.Spacer;
import com.garrotia.opengl.gui.q;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.List;

/**
 * A view that reveals the contents of an opened lockbox, one entry at a time.
 */
public final class LockboxView extends LockboxOpenDialog
{
    public LockboxView (ProjectXContext ctx, ItemConfig.Lockbox lockbox)
    {
        super(ctx, lockbox);
    }

    /**
     * Shows the given reward items (an unwrapped gift) as the lockbox contents.
     */
    public void showRewards (Multiset<Item> rewards)
    {
        Multiset<Long> contents = LinkedHashMultiset.create();
        for (Multiset.Entry<Item> entry : rewards.entrySet()) {
            contents.add(entry.getElement().getItemId(), entry.getCount());
        }
        showContents(contents);
    }

    /**
     * Sets the contents of the lockbox view based on the passed in multiset.
     */
    public void showContents (Multiset<Long> contents)
    {
        // Entries keep the multiset's iteration order. Each holds an item id and the number
        // received.
        entries = Lists.newArrayList(contents.entrySet());

        // If the animation already finished, the results show immediately and the animation is not
        // replayed.
        if (animationDone) {
            showSuccess();
            return;
        }
        // show the results once the opening animation has finished
        new E(_ctx.getClient().getRunQueue()) {
            @Override public void expired () {
                // Set before showing so a later showContents call skips the wait.
                animationDone = true;
                // A non-null statusKey at this point leads to showFailure instead of the contents.
                if (_statusKey == null) {
                    showSuccess();
                } else {
                    showFailure();
                }
            }
        }.schedule(7666L);
        // Model 1 is shown and animated only on this path, not when the animation has already run.
        lockboxView.getConfigModels()[1].setVisible(true);
        lockboxView.getConfigModels()[1].startAnimation("open");
    }

    @Override protected void showSuccess ()
    {
        super.showSuccess();

        // and now for the arrows and their settings.
        final LockboxView self = this;
        // Arrows appear only when there is more than one entry to step through.
        if (entries != null && entries.size() > 1) {
            _interface.setVisible("arrows", true);
            _interface.getComponent("next").addListener$2eebd3b8(
                new com.garrotia.opengl.gui.event.ActionListener() {
                @Override public void actionPerformed (ActionEvent event) {
                    // self._idx is read at click time, so each press steps from the currently
                    // focused entry.
                    self.showEntry(self.nextIndex(self._idx));
                }
            });
            _interface.getComponent("prev").addListener$2eebd3b8(
                new com.garrotia.opengl.gui.event.ActionListener() {
                @Override public void actionPerformed (ActionEvent event) {
                    self.showEntry(self.prevIndex(self._idx));
                }
            });
        }

        // _idx starts at 0, so the first entry is shown first.
        showEntry(_idx);
    }

    protected int nextIndex (int index)
    {
        // Wraps around: with 3 entries, the next of 2 is 0.
        return (index + 1) % entries.size();
    }

    protected int prevIndex (int index)
    {
        // Adding the size before the modulo keeps the result non-negative: with 3 entries, the
        // previous of 0 is (0 + 3 - 1) % 3 = 2.
        return (index + entries.size() - 1) % entries.size();
    }

    /**
     * Displays the entry that corresponds to the passed in index.
     */
    protected void showEntry (int index)
    {
        if (index < 0 || index > entries.size()) {
            // somebody passed in a bad index.
            return;
        }
        Multiset.Entry<Long> entry = entries.get(index);
        // Entries hold ids only, so the item is looked up in the inventory, which must still
        // contain it.
        Item item = (Item) inventory.getItems().get(entry.getElement());
        int count = entry.getCount();
        // report where the item was moved to.
        String key = "m.moved_inventory";
        // Only a PlayerObject inventory can report an arsenal location. Any other inventory gets
        // the inventory message.
        if (inventory instanceof PlayerObject
                && ((PlayerObject) inventory).getItemLocation(item).isArsenal()) {
            key = "m.moved_arsenal";
        }
        _statusView.setStatus(_msgs.get(key), false);
        // The focused icon gets the count, tooltip and unique text.
        iconSlot = createItemIcon(item, count, iconSlot, true);

        // show the previously focused entry in the alternate icon.
        Multiset.Entry<Long> alt = entries.get(_idx);
        // This reads _idx before it is updated, so the alternate icon shows the entry focused
        // until now, which is the same entry on the first call.
        prevIcon = createItemIcon(
            (Item) inventory.getItems().get(alt
                .getElement()), 0, prevIcon, false);
        // remember the focused index.
        _idx = index;
    }

    /**
     * Returns an icon with its own tooltip.
     */
    private q createItemIcon (final Item item, int count, q oldSlot,
        boolean first)
    {
        String uidText;
        // Unique text is set only for the focused icon. Otherwise an item with a unique effect
        // makes both unique labels visible.
        if ((uidText = item.getUniqueText(_ctx)) != null && first) {
            uniqueText.setText(uidText);
            uniqueText.setVisible(true);
        } else if (item.hasUniqueEffect()) {
            uniqueEffect.setVisible(true);
            uniqueText.setVisible(true);
        }
        final ItemConfig.Original iconfig = item.getConfig(_ctx.getConfigManager());
        // the icon for the item and the tooltip for the item.
        final ProjectXContext context = _ctx;
        final Label newIcon = ResolutionView.a_2.a(_ctx, oldSlot,
            iconfig.createIcon(_ctx, 75));

        if (first) {
            // The button is rebuilt on each focused call so its tooltip describes the current
            // item, anchored to the new icon with offset 35.
            Spacer tmp = new Spacer(_ctx) {
                @Override public float getTooltipTimeout () {
                    return 0.1f;
                }
                @Override public String getTooltipWindowStyle () {
                    return "Default/Window";
                }
                @Override protected q createTooltipComponent (String text) {
                    q tooltip = (q)iconfig.createTooltipComponent(context, item);
                    return ItemRules.attachPopup(context, tooltip, newIcon, 35);
                }
            };

            // set style configs and tooltip text
            tmp.setStyleConfigs(iconSlotAlt.getStyleConfigs());
            tmp.setTooltipText(iconfig.getName(_ctx, item.getConfigReference()));
            // Replaced in place, and the new button is kept so the next call replaces it in turn.
            iconSlotAlt.getParent().replace(iconSlotAlt, tmp);
            iconSlotAlt = tmp;

            if (count > 1) {
                _interface.setText("itemcount", String.valueOf(count));
            }
            // The count shows only above one; otherwise the label is hidden.
            _interface.setVisible("itemcount", count > 1);
        }
        return newIcon;
    }

    /**
     * Whether the opening animation has finished its loop.
     */
    protected boolean animationDone = false;

    /**
     * The contents of the lockbox in a list of key-value pairs.
     */
    private List<Multiset.Entry<Long>> entries;

    /**
     * The current index of the viewer that is focused.
     */
    protected int _idx = 0;
}
