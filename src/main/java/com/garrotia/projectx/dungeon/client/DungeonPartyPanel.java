/*
 * Party HUD panel that shows one member card per party member and keeps the cards in step with the
 * party's distributed object. On being added it subscribes to the party object from the party
 * client and creates cards; events on the members, health and status sets then add, update or
 * remove cards by member id, and membership changes refresh every card's leader icon. Each card
 * shows a name, masked portrait, health bar, debuff icons and voice indicator, and routes clicks
 * to a member popup. The cards read the panel's party field while being built.
 */
package com.garrotia.projectx.dungeon.client;

import com.google.common.collect.Iterables;
import com.garrotia.config.ConfigReference;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.G;
import com.garrotia.opengl.gui.L;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.config.UserInterfaceConfig;
import com.garrotia.opengl.gui.e_2;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.SetListener;
import com.garrotia.projectx.client.OccupantPopupMenu;
import com.garrotia.projectx.client.PlayerContextMenu;
import com.garrotia.projectx.client.ui.ActionPanel;
import com.garrotia.projectx.dungeon.config.StatusConditionConfig;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.dungeon.data.Health;
import com.garrotia.projectx.dungeon.data.PartyMember;
import com.garrotia.projectx.dungeon.data.PartyObject;
import com.garrotia.projectx.dungeon.data.Status;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

public class DungeonPartyPanel extends UserInterface
    implements SetListener<DSet.Entry>, DungeonCodes
{
    public DungeonPartyPanel (ProjectXContext ctx)
    {
        super(ctx, "ui/hud_v2/interface_party.dat");

        _ctx = ctx;
        _msgs = _ctx.getMessageManager().getBundle("dungeon");

        // Whatever children the layout put in the cards container are cleared, so it starts empty.
        memberCards = (Container)getComponent("cards");
        memberCards.removeAll();
        setHoverable(false);
    }

    /**
     * Pausing hover turns hovering off for the panel and for every existing card; each card reads
     * hoverPaused in updateHoverable, so the field must be set before the loop. Members without a
     * card are skipped.
     */
    public void setHoverPaused (boolean pause)
    {
        this.hoverPaused = pause;
        setHoverable(!hoverPaused);

        if (party != null) {
            for (PartyMember member : party.members) {
                MemberCard card = findMemberCard(member.getId());
                if (card != null) {
                    card.updateHoverable();
                }
            }
        }
    }

    public void entryAdded (EntryAddedEvent<DSet.Entry> event)
    {
        // Only the members set adds cards; leader icons are refreshed afterwards since a second
        // member can make the leader icon visible.
        if (event.getName().equals("members")) {
            addMemberCard((PartyMember)event.getEntry());
            refreshLeaderIcons();
        }
    }

    public void entryUpdated (EntryUpdatedEvent<DSet.Entry> event)
    {
        String name = event.getName();
        DSet.Entry entry = event.getEntry();

        // Each branch looks up the card by the entry key, cast to Integer as member ids are ints,
        // and ignores entries whose member has no card.
        if (name.equals("members")) {
            MemberCard card;
            if ((card = findMemberCard((Integer)entry.getKey())) != null) {
                card.updateMember((PartyMember)entry);
            }

        } else if (name.equals("health")) {
            MemberCard card;
            if ((card = findMemberCard((Integer)entry.getKey())) != null) {
                card.updateHealth((Health)entry);
            }

        } else if (name.equals("status")) {
            MemberCard card;
            if ((card = findMemberCard((Integer)entry.getKey())) != null) {
                card.updateStatus((Status)entry);
            }
        }
    }

    public void entryRemoved (EntryRemovedEvent<DSet.Entry> event)
    {
        // Leader icons are refreshed even when no card matched, since the remaining cards may
        // change: going from two members to one hides the leader icon.
        if (event.getName().equals("members")) {
            MemberCard card;
            if ((card = findMemberCard((Integer)event.getKey())) != null) {
                removeCard(card);
            }
            refreshLeaderIcons();
        }
    }

    @Override // documentation inherited
    protected void wasAdded ()
    {
        super.wasAdded();

        // listen to the party object
        party = _ctx.getPartyClient().getDObject();
        // party must be set before any card is created, because the MemberCard constructor reads
        // party.status and party.health.
        party.addListener(this);

        // add cards for the party members
        for (PartyMember member : party.getMembers()) {
            // skip our own card unless this panel shows it
            if (member.getPlayerId() == _ctx.getPlayerObject().getUserId() && !showsSelf()) {
                continue;
            }
            addMemberCard(member);
        }
    }

    @Override // documentation inherited
    protected void wasRemoved ()
    {
        super.wasRemoved();
        party.removeListener(this);
        // The listener is removed and all cards dropped, so a later wasAdded rebuilds them from
        // the current party state.
        memberCards.removeAll();
    }

    /**
     * Subclasses return true to include the local player's own card when the panel is first
     * filled.
     */
    protected boolean showsSelf ()
    {
        return false;
    }

    protected void addMemberCard (PartyMember member)
    {
        memberCards.add(new MemberCard(_ctx, member));
    }

    /**
     * Linear scan over the container's children, skipping any that are not member cards; id is
     * boxed to Integer for equals against the card's id, and null is returned when no card
     * matches.
     */
    protected MemberCard findMemberCard (int id)
    {
        int ncomps = memberCards.getComponentCount();
        for (int ii = 0; ii < ncomps; ii++) {
            Component comp = memberCards.getComponent(ii);
            if (!(comp instanceof MemberCard)) {
                continue;
            }
            MemberCard card = (MemberCard)comp;
            if (card.getMemberId().equals(id)) {
                return card;
            }
        }
        return null;
    }

    protected void removeCard (MemberCard card)
    {
        memberCards.remove(card);
    }

    public ActionPanel getMemberPopup (PartyMember member)
    {
        // The local player gets the player context menu with party options; any other member gets
        // the occupant popup for that name.
        if (_ctx.getPlayerObject().knight.equals(member.name)) {
            return PlayerContextMenu.create(_ctx, getWindow()).addPartyOptions();
        }
        return OccupantPopupMenu.create(_ctx, getWindow(), member.name, true, null);
    }

    private void refreshLeaderIcons ()
    {
        for (MemberCard card : Iterables.filter(memberCards.getChildren(), MemberCard.class)) {
            card.updateLeaderIcon();
        }
    }

    public class MemberCard extends UserInterface
    {
        public MemberCard (ProjectXContext ctx, PartyMember member)
        {
            super(ctx);
            _ctx = ctx;
            this.member = member;

            // The card layout comes from getConfigReference, so subclasses can swap the card
            // design by overriding it.
            setConfig(getConfigReference());

            nameLabel = (Label)getComponent("name");
            portraitModel = (L)getComponent("model");
            portraitModel.setSize(60, 60);
            portraitLabel = new Label((com.garrotia.openal.a.a_2)_ctx,
                (com.garrotia.opengl.gui.c.b_2)null);
            replace("model", portraitLabel);
            debuffContainer = (Container)getComponent("container_debuffs");
            debuffContainer.removeAll();

            setVisible("health_difference", false);
            setText("rank_label", "");

            rimButton = (e_2)getComponent("rim_button");
            micIndicator = new PartyMemberVoiceIcon(ctx, member,
               (e_2)getComponent("mic"));

            // The initial fill needs party to be set; status and health are fetched by member id.
            updateMember(member);
            updateStatus(party.status.get(member.getId()));
            updateHealth(party.health.get(member.getId()));
            updateHoverable();
            updateLeaderIcon();

            rimButton.addListener(new ActionListener() {
                public final void actionPerformed (ActionEvent event) {
                    ActionPanel acts;
                    if ((acts = getMemberPopup(MemberCard.this.member)) != null) {
                        acts.popup(false);
                    }
                }
            });
        }

        public final Comparable<?> getMemberId ()
        {
            return member.getId();
        }

        public final void updateMember (PartyMember member)
        {
            this.member = member;
            // Besides the fields, this repaints the portrait: the model is briefly made
            // non-static, given the member's portrait config, its idle animation started and
            // advanced by 0.5, then frozen and rendered once so its image can be combined with the
            // mask into the label's icon.
            nameLabel.setText(member.name.toString());
            portraitModel.setStatic(false);
            portraitModel.getConfigModels()[0].setConfig(member.portrait);
            portraitModel.getConfigModels()[0].getAnimation("idle").start();
            portraitModel.invalidate();
            portraitModel.tick(0.5f);
            portraitModel.setStatic(true);
            portraitModel.render();

            // mask
            G g = new G(portraitModel.getImage(), _ctx.getImageCache().getImage("ui/hud_v2/images/portrait_mini/mask.png"));
            portraitLabel.setIcon(new com.garrotia.opengl.gui.icon.ImageIcon(g));

            getComponent("backdrop").setStyleConfig("Backing/Backdrop", "Colorization",
                Integer.valueOf(member.color));
        }

        public final void updateLeaderIcon ()
        {
            // The icon shows only on the leader's card and only while the party has more than one
            // member.
            PartyMember leader = party.getLeader();
            setVisible("icon_partyleader", leader != null
                && leader.getPlayerId() == this.member.getPlayerId()
                && party.members.size() > 1);
        }

        /**
        * Update the component's health bar.
        */
        public void updateHealth (Health health)
        {
            // The bar spans 5 to 85 pixels: with current 30 and maximum 120, 30*80/120 = 20, plus
            // 5 gives 25. Integer division truncates, and at zero health the bar is hidden instead
            // of drawn at 5.
            int width = (health.current * 80) / health.maximum + 5;
            getComponent("health").setPreferredSize(width, 12);
            setVisible("health", health.current > 0);
            getComponent("health").invalidate();
        }

        /**
        * Update the component's status icons.
        */
        public void updateStatus (Status status)
        {
            setVisible("revive", status.isSet(1));
            // Every update rebuilds the debuff icons from scratch, so icons for conditions no
            // longer listed disappear; a null conditions array leaves none.
            debuffContainer.removeAll();

            if (status.conditions == null) {
                return;
            }
            for (int ii = 0; ii < status.conditions.length; ii++) {
                StatusConditionConfig config = _ctx.getConfigManager().getConfig(
                    StatusConditionConfig.class, status.conditions[ii]);
                StatusConditionConfig.Original original =
                    config.getOriginal(_ctx.getConfigManager());
                // Conditions whose original config has no icon add nothing. The Size argument is
                // set on the new reference filled by copy, not on original.icon itself.
                if (original.icon != null) {
                    ConfigReference<UserInterfaceConfig> config2 = new ConfigReference<UserInterfaceConfig>();
                    original.icon.copy(config2);
                    config2.getArguments().put("Size", "Small");
                    UserInterface debuff = new UserInterface(_ctx, config2);
                    debuffContainer.add(debuff);
                }
            }
        }

        /**
        * Reevaluates whether we are hoverable.
        */
        public final void updateHoverable ()
        {
            // Reads the panel's hoverPaused flag, so it must be called again whenever that flag
            // changes.
            setHoverable(!hoverPaused);
        }

        @Override // documentation inherited
        public Component getHitComponent (int x, int y)
        {
            Component comp = super.getHitComponent(x, y);
            if (comp == null) {
                return null;
            }
            // Any hit other than the voice icon is redirected to the rim button, so clicking
            // anywhere on the card opens the member popup while the mic icon keeps its own hits;
            // misses stay null.
            return (comp == micIndicator.getIcon()) ? comp : rimButton;
        }

        protected ConfigReference<UserInterfaceConfig> getConfigReference ()
        {
            return new ConfigReference<UserInterfaceConfig>("ui/hud_v2/interface_status-mini.dat");
        }

        /** The member that this card shows information about. */
        protected PartyMember member;
        protected ProjectXContext _ctx;
        private Label nameLabel;
        private Label portraitLabel;
        private L portraitModel;
        private Container debuffContainer;
        /** The rim button. */
        private e_2 rimButton;
        private PartyMemberVoiceIcon micIndicator;

        @Override // documentation inherited
        protected void wasAdded ()
        {
            // The voice icon registers only while the card is in the hierarchy and unregisters on
            // removal, so each add is matched by a remove.
            super.wasAdded();
            micIndicator.register();
        }

        @Override // documentation inherited
        protected void wasRemoved ()
        {
            super.wasRemoved();
            micIndicator.unregister();
        }
    }

    protected ProjectXContext _ctx;
    protected MessageBundle _msgs;
    protected PartyObject party;
    protected Container memberCards;
    protected boolean hoverPaused;
}
