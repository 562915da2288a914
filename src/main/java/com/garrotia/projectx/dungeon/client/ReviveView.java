/*
 * Presents the revive popup, offering either a held spark item or one bought with energy, plus a
 * countdown whenever the party has a dismiss stamp. wasAdded registers listeners on the global,
 * user and party objects and shows the popup; wasRemoved removes them and hides it. Both buttons
 * share one action listener that hands the button's argument to useSpark, which disables the
 * buttons until the revive request's callback re-enables them. Every refresh recomputes button
 * enablement from sparkEnabled together with the spark count or affordable energy.
 */
package com.garrotia.projectx.dungeon.client;

import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Spacer;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.presents.dobj.AttributeChangeListener;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.SetListener;
import com.garrotia.projectx.client.ClientController;
import com.garrotia.projectx.dungeon.data.PartyObject;
import com.garrotia.projectx.item.util.ItemUtil;
import com.garrotia.projectx.tools.PseudoPlayer;
import com.garrotia.projectx.util.ProjectXContext;

public class ReviveView extends UserInterface
{
    public ReviveView (ProjectXContext ctx)
    {
        super(ctx, "ui/continue/interface_revive_margin.dat");
        _ctx = ctx;

        partyObject = _ctx.getDungeonDirector().getObject(PartyObject.class);

        // The use-panel render view is kept so it can be swapped back in; buyRenderView is a
        // Spacer of the same preferred size that takes its place when no sparks are held.
        useRenderView = getComponent("renderview");

        com.garrotia.opengl.gui.util.Dimension displayMode = useRenderView.getPreferredSize(-1, -1);
        buyRenderView = new Spacer(ctx, displayMode.width, displayMode.height);

        useSparkButton = (Button) getComponent("use_spark");
        // An argument of -1 marks using a held spark; the buy button's argument is set to the
        // current cost in updateCost.
        useSparkButton.setArgument(-1);

        buySparkButton = (Button) getComponent("buy_spark");
        _hoverable = false;

        // revive interactions
        ActionListener listener = new ActionListener()
        {
            public final void actionPerformed (ActionEvent event)
            {
                // we pass either -1 for the spark option, or
                // the cost for the buy option
                useSpark((Integer) event.getArgument());
            }
        };

        useSparkButton.addListener(listener);
        buySparkButton.addListener(listener);
    }

    protected final void useSpark (final int barCost)
    {
        // The buttons stay disabled until requestRevive runs the callback, which blocks a second
        // request while one is pending.
        setSparkEnabled(false);

        _ctx.getDungeonDirector().requestRevive(_ctx.getUserObject().knight,
                barCost, new Runnable() {
            public final void run () {
                setSparkEnabled(true);
            }}
        );
    }

    public final void setSparkEnabled (boolean enabled)
    {
        sparkEnabled = enabled;

        refreshSparkPanel();
        updateCost();
    }

    @Override
    protected void wasAdded ()
    {
        super.wasAdded();

        // itemsListener goes on the user object for item and energy changes, and energyListener on
        // the global object for the cost attribute.
        _ctx.getGlobalObject().addListener(energyListener);
        _ctx.getUserObject().addListener(itemsListener);

        partyObject.addListener(dismissListener);

        ClientController.get(_ctx).showPopup(this, 0L);

        // disable our spark button at the start
        setSparkEnabled(false);

        updateTimer();

        // The buttons start disabled and this one-shot Interval re-enables them 1200 ms after the
        // popup appears.
        new com.samskivert.util.Interval(_ctx.getApplication().getRunQueue())
        {
            @Override
            public final void expired ()
            {
                // re-enable the spark panel after a short delay
                setSparkEnabled(true);
            }
        }.schedule(1200L);
    }

    @Override
    protected void wasRemoved ()
    {
        super.wasRemoved();

        _ctx.getGlobalObject().removeListener(energyListener);
        _ctx.getUserObject().removeListener(itemsListener);

        partyObject.removeListener(dismissListener);

        ClientController.get(_ctx).hidePopup(this);
    }

    protected final void refreshSparkPanel ()
    {
        // refresh whether we have any more spark bags, and also
        // if our spark usage is currently enabled
        int sparkCount =
            ItemUtil.countItems(_ctx.getUserObject().items, "Rarity/Spark of Life");
        // Holding any spark shows the use panel; holding none shows the buy panel and energy
        // prompt instead.
        boolean hasSpark = (sparkCount > 0);

        setText("spark_count", String.valueOf(sparkCount));
        // The use button needs both a held spark and no request in progress.
        useSparkButton.setEnabled(sparkEnabled && hasSpark);
        setVisible("use_panel", hasSpark);
        setVisible("buy_panel", !hasSpark);
        setVisible("mini_getenergy", !hasSpark);

        // Swapping in the same-size spacer keeps the layout steady when the render view is hidden.
        replace("renderview",
            (hasSpark ? useRenderView : buyRenderView));
    }

    protected String getCostAttributeName ()
    {
        return "dungeonSparkOfLifeCost";
    }

    protected void updateCost ()
    {
        // update our spark buying cost
        int cost = (Integer) _ctx.getGlobalObject().getAttribute(getCostAttributeName());
        // Energy equal to the cost is enough: 300 against a cost of 300 can buy, 299 cannot.
        boolean canAfford = (_ctx.getUserObject().getEnergy() >= cost);

        setText("spark_cost", PseudoPlayer.formatEnergy(cost));
        // The argument tracks the displayed cost, so a click requests the revive at that price.
        buySparkButton.setArgument(cost);

        buySparkButton.setEnabled(sparkEnabled && canAfford);
    }

    protected void updateTimer ()
    {
        // A non-zero dismiss stamp means the countdown should be shown.
        boolean shouldPresent = (partyObject.dismissStamp != 0L);

        // add or remove the timer
        if (shouldPresent == (timerView == null)) {

            // The test above holds only when the display disagrees with shouldPresent, so the
            // timer is added or removed once and repeated calls leave it alone.
            Container timerContainer =
                ((Container) getComponent("timer_container"));

            if (shouldPresent) {

                timerView = new CountdownView(_ctx);
                // The countdown starts from the party's dismiss stamp with the two durations fixed
                // here.
                timerView.start(partyObject.dismissStamp, 60000, 15000);
                timerContainer.add(timerView);

            } else {

                timerContainer.remove(timerView);
                timerView = null;

            }
        }
    }

    public final class ReviveListener
        implements AttributeChangeListener, SetListener<DSet.Entry>
    {
        // from AttributeChangeListener
        public final void attributeChanged (AttributeChangedEvent event)
        {
            // Energy changes on the user object alter affordability, so only the buy cost check is
            // redone.
            if ("energy".equals(event.getName())) {

                owner.updateCost();
            }
        }

        // from SetListener
        public final void entryAdded (EntryAddedEvent<DSet.Entry> event)
        {
            entryChanged((EntryEvent)event);
        }

        // from SetListener
        public final void entryUpdated (EntryUpdatedEvent<DSet.Entry> event)
        {
            entryChanged((EntryEvent)event);
        }

        // from SetListener
        public final void entryRemoved (EntryRemovedEvent<DSet.Entry> event)
        {
            entryChanged((EntryEvent)event);
        }

        private void entryChanged (EntryEvent<DSet.Entry> event)
        {
            String dsetName = event.getName();

            // Only changes to the items set can alter the spark count, so other sets are ignored.
            if ("items".equals(dsetName)) {

                owner.refreshSparkPanel();
            }
        }

        protected ReviveListener ()
        {
        }

        private final ReviveView owner = ReviveView.this;
    }

    protected ProjectXContext _ctx;

    private PartyObject partyObject;
    private CountdownView timerView;

    private boolean sparkEnabled = true;

    private Component useRenderView, buyRenderView;

    protected Button useSparkButton, buySparkButton;

    private ReviveListener itemsListener = new ReviveListener();

    private AttributeChangeListener energyListener =
        new AttributeChangeListener()
    {
        public final void attributeChanged (AttributeChangedEvent event)
        {
            String name = event.getName();

            // Only the attribute named by getCostAttributeName triggers a cost refresh, so
            // subclasses overriding it change what is watched.
            if (getCostAttributeName().equals(name)) {

                updateCost();
            }
        }
    };

    private AttributeChangeListener dismissListener =
        new AttributeChangeListener()
    {
        public final void attributeChanged (AttributeChangedEvent event)
        {
            // A new dismiss stamp adds or removes the countdown through updateTimer.
            if ("dismissStamp".equals(event.getName())) {
                updateTimer();
            }
        }
    };
}
