/*
 * Runs the mission board: four tabs (rank, prestige, grouped or expansion, arcade) show pages of
 * at most five cards, and picking a card fills the bottom area with a briefing, rewards and a
 * start, exchange, purchase or gate control. wasAdded must run first, since it fills the mission
 * maps, rank table and group multimap from the config manager that every selection method reads,
 * and it subscribes to the mission, server and player objects. Named change events then arrive in
 * b(DEvent), which redraws the rank header, the tab page or the briefing. The current page is held
 * in shared state: _cvis (list shown), _pageOffset, _cpp (cards per page) and
 * _prestigiousFirstIndex (where tomorrow's prestige entries begin). wasRemoved undoes the
 * listeners, subscription and music.
 */
package com.garrotia.projectx.mission.client;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multiset;
import com.google.common.collect.Sets;
import com.google.common.collect.TreeBasedTable;
import com.google.common.primitives.Ints;
import com.garrotia.config.ConfigGroup;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.froth.SteamFriends;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.X;
import com.garrotia.opengl.gui.Spacer;
import com.garrotia.opengl.gui.StatusLabel;
import com.garrotia.opengl.gui.TabbedPane;
import com.garrotia.opengl.gui.ToggleButton;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.e_2;
import com.garrotia.opengl.gui.ButtonGroup;
import com.garrotia.opengl.gui.CheckBox;
import com.garrotia.opengl.gui.q;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.presents.client.D;
import com.garrotia.presents.client.F;
import com.garrotia.presents.dobj.DEvent;
import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.dobj.NamedEvent;
import com.garrotia.presents.dobj.ObjectAccessException;
import com.garrotia.presents.dobj.i;
import com.garrotia.presents.dobj.s;
import com.garrotia.projectx.admin.client.AdminService;
import com.garrotia.projectx.board.client.BoardController;
import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.client.chat.ChatEntryListener;
import com.garrotia.projectx.client.ui.ButtonSet;
import com.garrotia.projectx.client.ui.ConfirmDialog;
import com.garrotia.projectx.client.ui.DetailPanel;
import com.garrotia.projectx.craft.accessory.MaterialsPanel;
import com.garrotia.projectx.craft.config.IngredientConfig;
import com.garrotia.projectx.craft.config.RecipeConfig;
import com.garrotia.projectx.craft.data.Recipe;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXBootstrapData;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.data.ProjectXCredentials;
import com.garrotia.projectx.data.ZoneIds;
import com.garrotia.projectx.dungeon.client.GateMapPanel;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.dungeon.data.GateSummary;
import com.garrotia.projectx.dungeon.data.MissionGateSummary;
import com.garrotia.projectx.dungeon.data.MissionPartyObject;
import com.garrotia.projectx.dungeon.data.RotatingGateSummary;
import com.garrotia.projectx.dungeon.data.Theme;
import com.garrotia.projectx.item.client.ArsenalPanel;
import com.garrotia.projectx.item.client.ArsenalWindow;
import com.garrotia.projectx.item.client.ItemPanel;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.item.equip.ItemUtils;
import com.garrotia.projectx.mission.MissionLog;
import com.garrotia.projectx.mission.config.MissionConfig;
import com.garrotia.projectx.mission.config.MissionGroupConfig;
import com.garrotia.projectx.mission.data.MissionCodes;
import com.garrotia.projectx.mission.data.MissionCompletion;
import com.garrotia.projectx.mission.data.MissionObject;
import com.garrotia.projectx.mission.data.RankPair;
import com.garrotia.projectx.mission.util.MissionLister;
import com.garrotia.projectx.tools.PseudoPlayer;
import com.garrotia.projectx.util.BroadcastChannels;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.N;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Displays the mission board menu.
 */
public final class MissionPanel extends ay
    implements com.garrotia.opengl.gui.event.ActionListener, i, s, ProjectXCodes, ItemCodes, MissionCodes
{
    /**
     * One value per tab toggle; GROUPED corresponds to the _expansion toggle, which shows either
     * mission groups or a flat expansion list.
     */
    public static enum Tab { RANK, PRESTIGE, GROUPED, ARCADE };

    /**
     * FIRST is set in wasAdded for a brand-new player and makes focusFirstMission steer focus;
     * NONE leaves focusing to a null target.
     */
    public static enum HelpMode { NONE, FIRST };

    /**
     * Pairs a mission with the server time its availability is judged at; showMissions gives
     * tomorrow's prestige entries _tomorrowTime, so isAvailableNow returns false for them because
     * their day differs from the current one.
     */
    public static final class MissionEntry
    {
        public MissionConfig.Original mission;
        public long timestamp;

        public MissionEntry (MissionConfig.Original m, long timestamp) {
            this.mission = m;
            this.timestamp = timestamp;
        }
    }

    /**
     * True only once "securing_camp" is a key in the player's completed missions, whatever its
     * completion data.
     */
    public static boolean isEnabled (ProjectXContext ctx) {
        return ctx.getPlayerObject().completedMissions.containsKey("securing_camp");
    }

    /**
     * Looks up every widget by name from the layout file and wires listeners; nothing is selected
     * or filled here, because the mission maps stay empty until wasAdded runs.
     */
    public MissionPanel (ProjectXContext ctx, MissionWindow controller)
    {
        super(ctx, "ui/mission/interface.dat");
        new SimpleDateFormat("yyyy-MM-dd");
        // All card, briefing and tab texts below are looked up in this message bundle.
        _msgs = ctx.getMessageManager().dI("mission");

        this.ctx = ctx;
        _ctrl = controller;
        _focusManager = new DetailPanel(ctx);

        // tab buttons
        _rank = (ToggleButton) getComponent("btn_rank");
        _prestige = (ToggleButton) getComponent("btn_prestige");
        _expansion = (ToggleButton) getComponent("btn_expansion");
        _arcade = (ToggleButton) getComponent("btn_arcade");

        // The tab group starts without always-select; it is switched on once the intro is left in
        // resetMissionView or skipped in wasAdded.
        _tabGroup = new ButtonGroup(
            false, new ToggleButton[] { _rank, _prestige, _expansion, _arcade });
        _tabGroup.addListener(this);

        // When the grouped tab is pressed while a group's big card is showing, this goes back to
        // the page of groups containing _selGroup and consumes the event.
        if (ready) {
            _expansion.addListener$2eebd3b8(new com.garrotia.opengl.gui.event.ActionListener() {
                public final void actionPerformed (ActionEvent event) {
                    if (_expansion.isSelected() && _arcCard.isVisible()) {
                        selectGroup(_selGroup);
                        event.consume();
                    }
                }
            });
        }

        // Paging controls are shared by every tab; each show method re-enables them according to
        // what lies before and after the current offset.
        _next = (e_2) getComponent("btn_next");
        _prev = (e_2) getComponent("btn_prev");
        _next.addListener$2eebd3b8(this);
        _prev.addListener$2eebd3b8(this);
        // Disabled until a page is shown and there is something to page to.
        _next.setEnabled(false);
        _prev.setEnabled(false);

        // Card i and button i are created with the same index, and clearCard, showMissions and
        // showArcadeGates rely on this pairing, so the layout is expected to define btn_mission_0
        // to btn_mission_4 and ui_mission_0 to ui_mission_4.
        _cards = Lists.newArrayList();
        _missions = new ButtonGroup(false, new ToggleButton[0]);
        for (int ii = 0; ii < MISSIONS_PER_PAGE; ii++) {
            _missions.add((ToggleButton) getComponent("btn_mission_" + ii));
            _cards.add((ay) getComponent("ui_mission_" + ii));
        }
        _missions.addListener(this);

        // the big card for a mission group
        _arcCard = (ay) getComponent("ui_mission_arc");
        // This button sits outside _missions, so pressing it doesn't disturb the card selection;
        // it only re-shows the group list.
        _arcBtn = (ToggleButton) getComponent("btn_mission_arc");
        _arcBtn.addListener$2eebd3b8(new com.garrotia.opengl.gui.event.ActionListener() {
            public final void actionPerformed (ActionEvent event) {
                selectGroup(_selGroup);
            }
        });

        // _briefing holds text and rewards, while _missionContainer holds the controls;
        // clearBriefing empties both together.
        _briefing = (Container) getComponent("briefing_container");
        _bottomContainer = (Container) getComponent("bottom_container");

        // _scroll and the gate preview panel swap places in the same parent: showGate puts the
        // preview in, clearBriefing puts the scroll back.
        _scroll = (X) getComponent("briefing_scroll");
        _missionContainer = (Container) getComponent("mission_container");

        _prestigeLabel = (Label) getComponent("prestige");
        _rankLabel = (Label) getComponent("rank");
        _rankCurrent = (Label) getComponent("rank_current");
        _rankNext = (Label) getComponent("rank_next");
        _rankName = (Label) getComponent("rank_title");
        // Its preferred width is set from the rank completion ratio in updateRankDisplay.
        _rankBar = getComponent("rank_progressbar");

        _topIntro = (Container) getComponent("top_intro");
        _introPref = (CheckBox) getComponent("intro_pref");
        // Its selection is written to the MISSION_INTRO prompt preference in actionPerformed,
        // which decides whether the intro shows next time.
        _introPref.addListener$2eebd3b8(this);

        _middleContainer = (Container) getComponent("middle_container");
        _bottomEmpty = (Container) getComponent("bottom_empty");
        _bottomIntro = (Container) getComponent("bottom_intro");
    }

    /**
     * Selects the given tab and refreshes it.
     */
    public void selectTab (Tab tab) {
        // A null tab is ignored and leaves the current selection unchanged.
        if (tab == null) {
            return;
        }

        // A locked arcade or prestige tab is not shown empty; instead the mission that unlocks it
        // is selected, found by selectMission's prefix matching, and this method stops there.
        switch (tab) {
        case ARCADE:
            if (_arcade.isEnabled()) {
                break;
            } else {
                selectMission("reporting_duty");
                return;
            }

        case PRESTIGE:
            if (_prestige.isEnabled()) {
                break;
            } else {
                selectMission("prestigious_opportunity");
                return;
            }

        default:
            break;
        }

        // Exactly one toggle ends up selected; _introVisible is cleared so the refresh picks a
        // default card rather than showing the intro reward text.
        _rank.setSelected(tab == Tab.RANK);
        _prestige.setSelected(tab == Tab.PRESTIGE);
        _expansion.setSelected(tab == Tab.GROUPED);
        _arcade.setSelected(tab == Tab.ARCADE);
        _introVisible = false;

        // With reset true, the rank tab jumps to the player's next rank and the prestige and
        // expansion tabs jump to the page computed for them.
        refreshSelection(true);
    }

    /**
     * Selects the tab and card that match the given mission id.
     */
    public void selectMission (String missionId)
    {
        // Besides real mission ids, accepts null or empty (rank tab), "prestige", "expansion" and
        // "arcade[:gate[:tier]]"; anything else is matched as a prefix against rank, prestige and
        // expansion ids.
        _introVisible = false;
        _allowExpansion = false;
        showBottomPanel();

        boolean selectBattle = false;
        boolean selectPrestige = false;
        boolean selectExpansion = false;
        boolean selectArcade = false;

        // The four flags record which tab toggle to select at the end; each branch below sets at
        // most one of them.
        if (missionId == null || missionId.equals("")) {
            selectBattle = true;
        } else {
            if ("prestige".equals(missionId)) {
                // just select the first prestige entry
                if (_prestige.isEnabled()) {
                    selectPrestige = true;
                    selectPrestige(false, null);
                } else {
                    // With prestige still locked, falls through to the prefix search so the
                    // unlocking mission is shown instead.
                    missionId = "prestigious_opportunity";
                }

            } else if ("expansion".equals(missionId)) {
                // just select the first expansion entry
                selectExpansion = true;
                // _allowExpansion lets updateTabEnablement unlock the expansion tab even for a
                // player who owns no expansion.
                _allowExpansion = true;
                _expansion.setEnabled(true);
                selectExpansion(false, null);

            } else if (missionId.startsWith("arcade")) {
                if (_arcade.isEnabled()) {
                    showArcadeGates();
                    selectArcade = true;

                    // For "arcade:2:1" the parts are arcade, 2 and 1: 2 is both the rotating-gate
                    // key for the home town and the card index selected, and 1 is passed to the
                    // board as the tier. The tier is only read when the gate number parses.
                    String[] parts = missionId.split(":");
                    if (parts.length > 1) {
                        Integer gate = Ints.tryParse(parts[1]);
                        if (gate != null) {
                            RotatingGateSummary summary =
                                ctx.getServerObject().getRotatingGate(
                                    ctx.getPlayerObject().homeTown.getTownId(), gate);
                            if (summary != null) {
                                _missions.setSelectedIndex(gate);
                                showGate(summary.getGateId());
                            }

                            if (parts.length > 2) {
                                Integer tier = Ints.tryParse(parts[2]);
                                if (tier != null) {
                                    _board.setSelectedTier(tier);
                                }
                            }
                        }
                    }
                } else {
                    // With arcade still locked, falls through to the prefix search on
                    // "reporting_duty".
                    missionId = "reporting_duty";
                }
            }
        }

        // Reached for ordinary ids and for the locked-tab fallbacks; an exact id match beats a
        // prefix match, and an available mission beats an unavailable one unless it would lose an
        // exact match.
        if (!selectBattle && !selectArcade && !selectExpansion && !selectPrestige) {

            // iterate all missions and get the best candidate
            MissionConfig.Original candidate = null;
            boolean exact = false;
            boolean available = false;
            // The candidate flags start false, so the first prefix match is always taken; later
            // matches replace it only under the rules below. Iteration follows hash order, so
            // between equally good inexact matches the winner is arbitrary.
            for (Map.Entry<String, ? extends MissionConfig.Original> entry : Iterables.concat(
                    _rankMissions.entrySet(),
                    _prestigeMissions.entrySet(),
                    _expansionMissions.entrySet())) {

                String id = entry.getKey();
                if (!id.startsWith(missionId)) {
                    // does not match potential candidate for selection
                    continue;
                }

                // Example: searching "pioneers" with "pioneers_2" available seen first and
                // "pioneers" unavailable seen later: the later entry is exact, so it replaces the
                // available inexact one and the search goes on.
                boolean thisExact = (id.length() == missionId.length());
                if (exact && !thisExact) {
                    // we already have an exact match and we're not it
                    continue;
                }

                MissionConfig.Original m = entry.getValue();
                boolean thisAvail = canStart(m, _serverTime, false);
                if (available && !thisAvail) {
                    if (!exact && thisExact) {
                        // an exact match beats an available inexact one
                    } else {
                        // We already have an available candidate and this isn't it
                        continue;
                    }
                }

                candidate = m;
                exact = thisExact;
                available = thisAvail;

                // An exact and available match cannot be beaten, so the scan stops early.
                if (exact && available) {
                    break;
                }
            }

            // if we found a match, set up accordingly
            if (candidate != null) {
                // The candidate's config type decides the tab; a rank mission also opens the page
                // for its own rank and subrank with that mission selected.
                if (candidate instanceof MissionConfig.Rank) {
                    selectBattle = true;
                    MissionConfig.Rank rank =
                            (MissionConfig.Rank)candidate;
                    selectRank(new RankPair(
                            rank.rank.rank, rank.rank.subrank), rank);
                } else if (candidate instanceof MissionConfig.Prestige) {
                    selectPrestige = true;
                    selectPrestige(true, (MissionConfig.Prestige)candidate);
                } else if (candidate instanceof MissionConfig.Expansion) {
                    selectExpansion = true;
                    _allowExpansion = true;
                    _expansion.setEnabled(true);
                    selectExpansion(true, (MissionConfig.Expansion)candidate);
                }
            } else {
                // couldn't match anything, so just pick regular missions
                selectBattle = true;
            }
        }

        // Each path above leaves exactly one flag true, since the maps searched hold only rank,
        // prestige and expansion missions.
        _rank.setSelected(selectBattle);
        _prestige.setSelected(selectPrestige);
        _expansion.setSelected(selectExpansion);
        _arcade.setSelected(selectArcade);
    }

    /**
     * Returns how much width the arsenal panel takes up.
     */
    public int getArsenalWidth ()
    {
        // Zero while the arsenal window was never created or is currently dismissed.
        return _arsenal != null && _arsenal.isAdded() ? _arsenal.getWidth() : 0;
    }

    @Override
    protected void wasAdded ()
    {
        // The maps filled here are appended to and never cleared in this class, so the panel
        // relies on them starting empty.
        ConfigManager cfgmgr = ctx.getConfigManager();

        // collect the rank missions
        MissionLister.collectEnabled(cfgmgr, MissionConfig.Rank.class, _rankMissions);

        // build a rank table
        _ranks = MissionLister.buildRankTable(_rankMissions);

        // collect the prestige and expansion missions
        MissionLister.collectEnabled(cfgmgr, MissionConfig.Prestige.class, _prestigeMissions);
        MissionLister.collectEnabled(cfgmgr, MissionConfig.Expansion.class, _expansionMissions);

        // collect all groups and the missions that belong to them
        Map<String, MissionGroupConfig> groups = _groups;
        Multimap<String, MissionConfig.Grouped> groupMissions = _groupMissions;
        ConfigGroup<MissionGroupConfig> groupConfigs = cfgmgr.am(MissionGroupConfig.class);
        for (MissionGroupConfig group : groupConfigs.gI()) {
            // Configs whose name ends with "]" are left out of both _groups and _groupMissions.
            if (group.getName().endsWith("]")) {
                continue;
            }
            // Only enabled groups enter _groups; for a duplicate id the later group replaces the
            // earlier one after the warning.
            if (group.deployment.isEnabled()) {
                MissionGroupConfig previous = groups.put(group.id, group);
                if (previous != null) {
                    MissionLog.log.warning(
                        "**** Duplicate Mission Group Id Detected!! ****",
                        "id", group.id);
                }
            }
        }
        ConfigGroup<MissionConfig> configs = cfgmgr.am(MissionConfig.class);
        for (MissionConfig config : configs.gI()) {
            if (config.getName().endsWith("]")) {
                continue;
            }
            // Grouped missions are filed under their group's id as resolved by the config manager,
            // whether or not that group was enabled above.
            MissionConfig.Original mission = config.resolve(cfgmgr);
            if (mission instanceof MissionConfig.Grouped) {
                MissionConfig.Grouped gm = (MissionConfig.Grouped)mission;
                MissionGroupConfig group = cfgmgr.a(MissionGroupConfig.class, gm.group);
                if (group != null) {
                    if (!groupMissions.put(group.id, gm)) {
                        MissionLog.log.warning(
                            "**** Duplicate Mission Id Detected!! ****",
                            "id", gm.id);
                    }
                }
            }
        }

        // put all missions into a handy Map, so we can look up missions by id
        _all.putAll(_rankMissions);
        _all.putAll(_prestigeMissions);
        _all.putAll(_expansionMissions);

        // subscribe to the mission object so we can get expansion price updates
        _safesub = new com.garrotia.presents.b.c_2<MissionObject>
            (((ProjectXBootstrapData) ctx.getClient().getBootstrapData()).missionOid, this, this);
        _safesub.subscribe(ctx.getDObjectManager());

        // Server object and player object changes both arrive in b(DEvent); the cast picks the
        // listener type expected by addListener.
        ctx.getServerObject().addListener((com.garrotia.presents.dobj.ChangeListener)this);

        updateRankDisplay(); // need to do this before tab enablement
        updateTabEnablement();

        // Rank display and tab enablement are set before the player listener is added and before
        // any page is selected, since selection reads the tab enablement.
        PlayerObject player = ctx.getPlayerObject();
        player.addListener((com.garrotia.presents.dobj.ChangeListener)this);
        super.wasAdded();

        // get the next mission that we should select; this may be null
        String nextRank = MissionLister.nextMission(
            cfgmgr, player, ctx.getServerObject(),
            ctx.getClient().toServerTime(System.currentTimeMillis()));

        // While the intro prompt is enabled, only the intro is shown, the bottom area is empty and
        // no card is selected; the tab group stays without always-select until resetMissionView
        // leaves the intro.
        if (ProjectXPrefs.isPromptEnabled(ProjectXPrefs.ConfirmPrompt.MISSION_INTRO)) {
            _topIntro.setVisible(true);
            _introPref.setVisible(true);
            _middleContainer.setVisible(false);
            _bottomContainer.setVisible(false);
            _bottomEmpty.setVisible(true);
            _introVisible = true;

        } else {
            // Without a next rank mission, the arcade tab is opened, which itself falls back to
            // "reporting_duty" when arcade is locked.
            if (nextRank != null) {
                selectMission(nextRank);
            } else {
                selectTab(Tab.ARCADE);
            }
            _tabGroup.setAlwaysSelect(true);
        }

        int zoneId = player.zoneId;
        // Music starts only outside zones five and six; _musicPlaying records it so wasRemoved
        // stops the stream only when it started here.
        if (zoneId != ZoneIds.ZONE_ID_FIVE && zoneId != ZoneIds.ZONE_ID_SIX) {
            ctx.getApp().playMusic("sound/music/mission_ui.ogg", 0.5f, 2.0f, true);
            _musicPlaying = true;
        }

        // if we happened to be in a party, pretend that was our first selection
        MissionPartyObject mobj = ctx.getPartyDirector().getPartyObject(MissionPartyObject.class);
        // A party's mission id overrides whatever was selected above.
        if (mobj != null) {
            selectMission(mobj.missionId);
        }

        // for first time users, only highlight the first mission
        if ("ancient_generator".equals(nextRank)) {
            _helpMode = HelpMode.FIRST;
            _next.setVisible(false);
            _prev.setVisible(false);
        }
        focusFirstMission();
    }

    @Override
    protected void wasRemoved ()
    {
        // Undoes what wasAdded set up; _safesub is dropped so a later wasAdded builds a fresh
        // subscription, while the mission maps stay filled.
        super.wasRemoved();

        if (_arsenal != null && _arsenal.isAdded()) {
            _arsenal.dismiss();
        }

        ctx.getServerObject().removeListener(this);

        ctx.getPlayerObject().removeListener(this);
        _safesub.unsubscribe(ctx.getDObjectManager());
        _safesub = null;

        if (_musicPlaying) {
            ctx.getApp().stopStream(2.0f);
            _musicPlaying = false;
        }
    }

    /**
     * Dispatches on the event source for the tab group, intro checkbox, cards and paging controls,
     * and on the action string for everything else; the branches are tested in order, so source
     * checks above an action check win.
     */
    public void actionPerformed (ActionEvent event)
    {
        Object source = event.getSource();
        String action = event.getAction();
        ConfigManager cfgmgr = ctx.getConfigManager();

        // After any branch except get_recipe, focusFirstMission runs at the end; get_recipe clears
        // this to keep focus on the start control.
        boolean focus = true;
        if (source == _tabGroup) {
            // update other elements when tab changes
            refreshSelection(true);

        } else if (source == _introPref) {
            ProjectXPrefs.setPromptEnabled(ProjectXPrefs.ConfirmPrompt.MISSION_INTRO,
                _introPref.isSelected());

        } else if (source == _missions) {
            // A card carries one of three kinds of argument according to its action: a
            // MissionEntry for show_mission, a gate id for show_gate, or otherwise a group id
            // string.
            ToggleButton btn = _missions.getSelected();
            if (btn != null) {
                if (btn.getAction().equals("show_mission")) {
                    showBriefing((MissionEntry) btn.getArgument());
                } else if (btn.getAction().equals("show_gate")) {
                    showGate((Integer) btn.getArgument());
                } else {
                    String gid = (String) btn.getArgument();
                    // The group's sorted mission list is rebuilt only when the group changes, so
                    // repeated clicks reuse _groupMissionList.
                    if (_selGroup == null || !_selGroup.id.equals(gid)) {
                        _selGroup = _groups.get(gid);
                        if (_selGroup == null) {
                            // An unknown id shows the first page of groups, because indexOf(null)
                            // returns -1, which selectGroup rounds up to offset 0.
                            selectGroup(null);
                        } else {
                            _groupMissionList = MissionConfig.priorityOrder.sortedCopy(
                                    _groupMissions.get(gid));
                        }
                    }

                    if (_selGroup == null) {
                        // unknown group: the group list has been shown instead

                    } else if (_selGroup.purchase &&
                            !ctx.getPlayerObject().expansions.contains(_selGroup.id)) {

                        // show a purchase button if this is not yet purchased.
                        final MissionGroupConfig grp = _selGroup;

                        clearBriefing();
                        showBottomPanel();

                        // show briefing text
                        Label nameTxt = new Label(
                            _ctx$2c98ba92, _msgs.get("t.purchase_expansion"));
                        nameTxt.setStyleConfig("Briefing Styles/Header");
                        _briefing.add(nameTxt);

                        Label infoTxt = new Label(
                            _ctx$2c98ba92, _msgs.get("m.expansion_purchase_info"));
                        infoTxt.setStyleConfig("Briefing Styles/Body");
                        _briefing.add(infoTxt);

                        Label hdr = new Label(
                            _ctx$2c98ba92, _msgs.get("t.expansion_contents"));
                        hdr.setStyleConfig("Briefing Styles/Header");
                        _briefing.add(hdr);

                        // Admins also get a control that sends add_expansion with this group's id.
                        if (ctx.getPlayerObject().tokens.isAdmin()) {
                            _missionContainer.add(new e_2(
                                _ctx$2c98ba92, _msgs.get("b.add"), this, "add_expansion", grp.id));
                        }

                        // Called before the purchase widgets are added below, since it creates
                        // them on first use.
                        setupPurchaseButton(null, grp);

                        for (MissionConfig.Grouped mc : _groupMissionList) {
                            // show a summary for each mission
                            String mname = mc.nameKey();
                            // Tiered missions are shown as name and tier composed with the m.dash
                            // message.
                            if (mc.getTier() != null) {
                                mname = N.compose(
                                    "m.dash", mname, mc.getTier().key());
                            }

                            Label txt = new Label(_ctx$2c98ba92, _msgs.xlate(mname));
                            txt.setStyleConfig("Briefing Styles/Summary");
                            _briefing.add(txt);
                        }

                        // add purchase UI
                        _missionContainer.add(_reqCrowns);
                        _missionContainer.add(_purchaseBox);
                        _missionContainer.add(_balance);

                    } else {
                        // Shows the big group card, which drops the page to four cards, then lists
                        // startable missions first. Example: A available, B not, C available gives
                        // [A, B] after two steps, then C is inserted at index 1 for [A, C, B].
                        setArcadeCardVisible(true);
                        _cvis.clear();
                        int ii = 0;
                        for (MissionConfig.Grouped mc : _groupMissionList) {
                            if (canStart(mc, _serverTime, false)) {
                                // show available ones at the top
                                _cvis.add(ii++, mc);

                            } else {
                                // add unavailable ones at the bottom
                                _cvis.add(mc);
                            }
                        }
                        showMissions(_cvis, 0, null);
                    }
                }
            } else {
                // With no card selected, the briefing area returns to its empty state.
                clearBriefing();
            }

        } else if (action.equals("attempt_mission")) {
            // The control stays disabled; _attemptingMission makes the next sceneDialog event
            // dismiss the window in b(DEvent).
            e_2 btn = (e_2) source;
            btn.setEnabled(false);
            _attemptingMission = true;
            ctx.getClient().aR(MissionService.class).enterMission(
                (String) btn.getArgument(),
                new ChatEntryListener(ctx, CHAT_TYPE));

        } else if (action.equals("attempt_exchange_mission")) {
            // start a mission where the player exchanges items
            e_2 btn = (e_2) source;
            btn.setEnabled(false);

            // With no ingredient ids, no request is sent and the control simply stays disabled.
            long[] itemIds = _exchange.getIngredientItemIds();
            if (itemIds != null) {
                ctx.getClient().aR(MissionService.class)
                    .deployParty((String) btn.getArgument(), itemIds,
                        new ChatEntryListener(ctx, CHAT_TYPE));
            }

        } else if (action.equals("attempt_gate_mission")) {
            // start a mission and go directly for the gate
            String missionId = (String)event.getArgument();
            _board.setStartEnabled(false);
            MissionGateSummary mgs = ctx.getServerObject().getMissionGate(missionId);

            // check to see if they've got auto create set
            ProjectXPrefs.ConfirmPrompt prompt = ProjectXPrefs.ConfirmPrompt.AUTO_CREATE;
            // pcr is true when the auto-create prompt is switched off; priv is flag 2 of the
            // mission gate summary, and mgs is read without a null check.
            boolean pcr = !ProjectXPrefs.isPromptEnabled(prompt);
            boolean priv = mgs.isSet(2);

            final BoardController bc = _board;
            DungeonCodes.Difficulty diff = ProjectXPrefs.getDifficulty();
            // listener for the dungeon start request
            ChatEntryListener listener =
                new MissionStartListener(this, ctx, "board", prompt, missionId, diff);
            // The join option without flag 2 sends the preference-based request; otherwise party
            // creation is requested whenever flag 2, solo or private is chosen, with the board's
            // own private settings.
            if (!priv && bc.isJoinSelected()) {
                ctx.getClient().aR(MissionService.class).startDungeon(
                    missionId, diff, false, ProjectXPrefs.isPrivateOnly(), pcr, (F) listener);
            } else {
                // dungeons with private options always require party creation
                boolean create = priv || bc.isSoloSelected() || bc.isPrivateSelected();
                ctx.getClient().aR(MissionService.class).startDungeon(
                    missionId, diff, create, bc.isPrivateOnly(), bc.isPrivateFlag(), (D) listener);
            }

        } else if (action.equals("attempt_arcade_gate")) {
            // Arcade starts go straight to the board with the gate taken from the server's gate
            // list by id.
            int gateId = (Integer) event.getArgument();
            GateSummary gate = ctx.getServerObject().gates.f(gateId);
            _board.enterGate(gate, -1);

        } else if (source == _next) {
            // While the grouped tab shows groups rather than a group's missions, paging steps
            // through groups by five.
            if (_expansion.isSelected() && !_arcCard.isVisible()) {
                showMissionPage(_sgroups, _pageOffset + MISSIONS_PER_PAGE);
            } else {
                // A non-empty _cvis means a prestige, expansion or group mission list is shown and
                // pages by _cpp; the rank tab leaves _cvis empty, so its branch moves _battlePage
                // to the next rank instead.
                if (!_cvis.isEmpty()) {
                    showMissions(_cvis, _pageOffset + _cpp, null);
                } else {
                    // The returned pair is not used here; selectRank reads _battlePage right
                    // after.
                    MissionLister.findNextRank(cfgmgr, _ranks, _battlePage, ctx.getPlayerObject());
                    selectRank(_battlePage, null);
                }
            }

        } else if (source == _prev) {
            if (_expansion.isSelected() && !_arcCard.isVisible()) {
                showMissionPage(_sgroups, _pageOffset - MISSIONS_PER_PAGE);
            } else {
                if (!_cvis.isEmpty()) {
                    showMissions(_cvis, _pageOffset - _cpp, null);
                } else {
                    MissionLister.findPreviousRank(cfgmgr, _ranks, _battlePage, ctx.getPlayerObject());
                    selectRank(_battlePage, null);
                }
            }

        // admin debugging actions
        } else if (action.equals("complete_mission")) {
            e_2 btn = (e_2) source;
            btn.setEnabled(false);
            ctx.getClient().aR(AdminService.class).flushQueue(
                (String) btn.getArgument(),
                new ChatEntryListener(ctx, CHAT_TYPE));

        } else if (action.equals("uncomplete_mission")) {
            e_2 btn = (e_2) source;
            btn.setEnabled(false);
            ctx.getClient().aR(AdminService.class).pauseNode(
                (String) btn.getArgument(),
                new ChatEntryListener(ctx, CHAT_TYPE));

        } else if (action.equals("purchase_expansion")) {
            final e_2 btn = (e_2) source;

            // The request is only sent when the dialog is confirmed; the ButtonSet receives both
            // the balance label and the pressed control.
            ConfirmDialog dlg = new ConfirmDialog(ctx, CHAT_TYPE,
                    "t.purchase", "m.cancel", "b.purchase") {
                @Override
                protected final void onConfirm() {
                    ctx.getClient().aR(MissionService.class).abortMission(
                        (String) btn.getArgument(),
                        new ButtonSet<Object>(ctx, _balance, CHAT_TYPE).add(btn));
                }
            };
            dlg.show();

        } else if (action.equals("purchase_dlc")) {
            e_2 btn = (e_2) source;
            // The control's integer argument is handed to the platform store overlay, which adds
            // that item to the cart and shows it.
            SteamFriends.activateGameOverlayToStore(
                (Integer) btn.getArgument(),
                SteamFriends.OverlayToStoreFlag.ADD_TO_CART_AND_SHOW);

        } else if (action.equals("add_expansion")) {
            e_2 btn = (e_2) source;
            btn.setEnabled(false);
            ctx.getClient().aR(AdminService.class).resetNode(
                (String) btn.getArgument(),
                new ChatEntryListener(ctx, CHAT_TYPE));

        } else if (action.equals("remove_expansion")) {
            e_2 btn = (e_2) source;
            btn.setEnabled(false);
            ctx.getClient().aR(AdminService.class).resumeNode(
                (String) btn.getArgument(),
                new ChatEntryListener(ctx, CHAT_TYPE));

        // item-related actions

        } else if (action.equals("toggle_arsenal")) {
            // The arsenal toggle's action is changed by showExchangeBriefing, so the same toggle
            // may arrive here as learn_recipe or unequip_item instead.
            setArsenalVisible(((ToggleButton) source).isSelected());

        } else if (action.equals("craft_item")) {
            // The window is dismissed before the unlock request; the argument is the set of
            // missing item configs built in showExchangeBriefing.
            _ctrl.dismiss();
            @SuppressWarnings("unchecked") Set<ConfigReference<ItemConfig>> needed =
                (Set<ConfigReference<ItemConfig>>) event.getArgument();
            ctx.getClient().aR(MissionService.class).unlockItems(needed);

        } else if (action.equals("learn_recipe")) {
            setArsenalVisible(((ToggleButton) source).isSelected());
            refreshArsenal(event.getArgument());

        } else if (action.equals("get_recipe")) {
            // Jumps to the recipe mission and focuses its start control.
            selectMission("alchemy_beginners");
            _focusManager.focus(_enter);
            focus = false;

        } else if (action.equals("unequip_item")) {
            setArsenalVisible(((ToggleButton) source).isSelected());
            refreshArsenal(event.getArgument());

        }

        if (focus) {
            focusFirstMission();
        }
    }

    /**
     * Refreshes the arsenal panel to show the given items.
     */
    private void refreshArsenal (Object items)
    {
        // The argument must be a set of items: showExchangeBriefing passes the learnable recipe
        // items for learn_recipe and the equipped copies for unequip_item. Every item is refreshed
        // first, then each listed item again by id.
        @SuppressWarnings("unchecked") Set<Item> addable = (Set<Item>) items;
        _arsenal.refreshAll();
        for (Item item : addable) {
            _arsenal.updateItemById(item.getItemId());
        }
    }

    /**
     * Reacts to named change events from the player and server objects; other event kinds are
     * ignored.
     */
    public void b (DEvent event)
    {
        if (!(event instanceof NamedEvent)) {
            return;
        }

        String name = ((NamedEvent)event).getName();

        // Rank and completion changes redraw the header and reload the current tab at its current
        // page (reset false); prestige only affects the header.
        if (name.equals("rank")) {
            updateRankDisplay();
            refreshSelection(false);

        } else if (name.equals("prestige")) {
            updateRankDisplay();

        } else if (name.equals("completedMissions") ||
                   name.equals("expansions")) {
            updateRankDisplay();
            refreshSelection(false);

        } else if (name.equals("crowns") ||
                   name.equals("energy")) {
            // Crown and energy changes rebuild the whole briefing, since isAvailableNow checks
            // crowns for the start control.
            if (_selectedMission != null) {
                showBriefing(_selectedMission);
            }

        } else if (name.equals("items") &&
                _selectedMission != null &&
                _selectedMission.mission.requirement instanceof MissionConfig.Exchange) {
            showExchangeBriefing(_selectedMission);

        } else if (name.equals("expansionPrices")) {
            refreshExpansionPrice();

        } else if (_attemptingMission && name.equals("sceneDialog")) {
            _ctrl.dismiss();

        } else if (_selectedMission != null &&
                _selectedMission.mission.id.equals("time_to_crafty") &&
                (name.equals("recipes") ||
                        name.equals("equipment"))) {
            showExchangeBriefing(_selectedMission);
            String action = _arsenalToggle.getAction();
            if ("learn_recipe".equals(action) ||
                    "unequip_item".equals(action)) {
                refreshArsenal(_arsenalToggle.getArgument());

            } else {
                // just update the entire arsenal
                _arsenal.refreshAll();
            }
        }
    }

    public void a (int oid, ObjectAccessException cause)
    {
        // On failure _minfo stays null, so purchase controls keep the loading text and stay
        // disabled.
        MissionLog.log.warning("failed to subscribe to mission object.", "oid", oid, cause);
    }

    private void resetMissionView ()
    {
        // Leaving the intro happens once: the intro checkbox is detached here and only returns
        // through showIntroReward.
        if (_topIntro.isVisible()) {
            _topIntro.setVisible(false);

            // leave the intro and show the mission board
            _introPref.getParent().remove(_introPref);
            _middleContainer.setVisible(true);
            _tabGroup.setAlwaysSelect(true);
        }

        // Both times are refreshed on every view reset; _tomorrowTime comes from a calendar for
        // _serverTime advanced by one day, and isAvailableNow compares days against _serverTime.
        _serverTime = ctx.getClient().toServerTime(System.currentTimeMillis());
        _tomorrowTime = PseudoPlayer.zonedCalendar(_serverTime).addDays(1).fI().fJ();
    }

    private void showBottomPanel ()
    {
        resetMissionView();

        // The button area is shown only if it was replaced by the empty placeholder; clearBriefing
        // does the reverse.
        if (_bottomEmpty.isVisible()) {
            _bottomContainer.setVisible(true);
            _bottomEmpty.setVisible(false);
        }
    }

    public void focusStartButton () {
        // Uses a fresh DetailPanel rather than _focusManager.
        new DetailPanel(ctx).focus(_enter);
    }

    /**
     * Refreshes the selected tab, either at the selected page or the default one.
     */
    private void refreshSelection (boolean reset)
    {
        // Re-evaluates tab locks first, since the server time and the player's progress may have
        // changed since the last page.
        resetMissionView();
        updateTabEnablement();

        if (_rank.isSelected()) {
            if (reset) {
                // reset picks the player's next rank page; otherwise the last shown rank page is
                // reloaded.
                selectRank(MissionLister.nextRank(ctx.getConfigManager(), ctx.getPlayerObject()), null);
            } else {
                selectRank(_battlePage, null);
            }
        } else if (_prestige.isSelected()) {
            selectPrestige(reset, null);
        } else if (_expansion.isSelected()) {
            // With ready set, the grouped tab lists mission groups; otherwise it lists expansion
            // missions directly.
            if (ready) {
                selectGroup(null);
            } else {
                selectExpansion(reset, null);
            }
        } else if (_arcade.isSelected()) {
            showArcadeGates();
        } else {
            // No tab selected, as during the intro, leaves every card blank and the briefing
            // empty.
            clearMissionCards();
        }
    }

    private void updateTabEnablement ()
    {
        // The rank tab is never gated; expansion unlocks with any owned expansion or after
        // selectMission allowed it.
        updateTabButton("prestige", "prestigious_opportunity", false);
        updateTabButton("arcade", "reporting_duty", false);
        updateTabButton("expansion", "pioneers",
            !ctx.getPlayerObject().expansions.isEmpty() || _allowExpansion);
    }

    private void updateTabButton (String tabName, String unlockedMissionId, boolean unlocked)
    {
        PlayerObject player = ctx.getPlayerObject();
        // Admins, testers while broadcast channels are active, and players who finished the
        // unlocking mission all see the tab unlocked.
        unlocked = unlocked
                || player.tokens.isAdmin()
                || ((BroadcastChannels.isActive() && player.tokens.isTester()))
                || player.completedMissions.containsKey(unlockedMissionId);

        // Three widgets follow a naming scheme per tab: btn_, locked_ and intro_. For a locked
        // "arcade" tab, btn_arcade is disabled, locked_arcade is shown and the intro uses
        // "m.intro_arcade_locked".
        setEnabled
        (
            "btn_" + tabName,
            unlocked
        );

        setVisible
        (
            "locked_" + tabName,
            !unlocked
        );

        setText
        (
            "intro_" + tabName,
            _msgs.get(!unlocked ? "m.intro_" + tabName + "_locked" : "m.intro_" + tabName)
        );
    }

    private void focusFirstMission ()
    {
        // Only first-time help mode picks a target; in NONE mode focus is called with null.
        q firstFocus = null;
        switch(_helpMode) {
        case FIRST:
            // On the rank tab, the first card's button is focused until it is selected, then the
            // "start" child of the first control in the container, when that child is an ay; on
            // other tabs the rank tab itself is focused.
            if (_rank.isSelected()) {
                ToggleButton btn = _missions.getButton(0);
                if (btn.isSelected()) {
                    q comp = _missionContainer.getComponent(0);
                    if (comp instanceof ay) {
                        ay cw = (ay) comp;
                        firstFocus = cw.getComponent("start");
                    }
                } else {
                    firstFocus = btn;
                }
            } else {
                firstFocus = _rank;
            }
            break;

        default:
            break;
        }

        _focusManager.focus(firstFocus);
    }

    /**
     * Show a rank page
     */
    private void selectRank (RankPair page, MissionConfig.Rank select)
    {
        // The big group card is hidden first so the page has all five card slots.
        setArcadeCardVisible(false);

        Set<MissionConfig.Rank> temp = _ranks.get(page.rank, page.subrank);
        PlayerObject player = ctx.getPlayerObject();
        ConfigManager cfgmgr = ctx.getConfigManager();

        _cvis.clear();
        // Rank pages have no tomorrow entries, so no index counts as tomorrow's.
        _prestigiousFirstIndex = Integer.MAX_VALUE;

        Set<MissionConfig.Rank> available = Sets.newHashSet();
        if (temp != null) {
            for (MissionConfig.Rank mc : temp) {
                // Only missions passing checkTestAccess for this player are listed on the page.
                if (mc.checkTestAccess(cfgmgr, player)) {
                    available.add(mc);
                }
            }
        }

        // A page with no table entry blanks the cards and keeps the previous _battlePage; an entry
        // whose missions all fail the access check still shows an empty page.
        if (temp != null) {
            // figure out our priority order
            _sranks = MissionConfig.priorityOrder.immutableSortedCopy(available);

            _battlePage.copyFrom(page);
            showMissions(_sranks, 0, select);
        } else {
            clearMissionCards();
        }

        // enable buttons as appropriate
        _next.setEnabled(MissionLister.findNextRank(cfgmgr, _ranks,
                page.rank, page.subrank, player) != null);
        _prev.setEnabled(MissionLister.findPreviousRank(cfgmgr, _ranks,
                new RankPair(page.rank, page.subrank), player) != null);
    }

    private void showArcadeGates ()
    {
        // ii counts shown gates and is also the card index, so at most five gates are listed and
        // paging is always off.
        int ii = 0;
        PlayerObject player = ctx.getPlayerObject();

        ToggleButton first = null;
        int selected = 0;

        // A gate must be accessible, start from the player's home town and be a rotating gate to
        // get a card.
        for (GateSummary gate : ctx.getServerObject().gates) {
            if (!gate.canAccess(player)) {
                continue;
            }

            if (gate.getSourceId() != player.homeTown.getTownId()) {
                // only display gates for the current town
                continue;
            }

            if (!(gate instanceof RotatingGateSummary)) {
                continue;
            }

            // Each gate card shows its icon image instead of a mission image and carries the gate
            // id for show_gate.
            ToggleButton btn = _missions.getButton(ii);
            clearCard(ii);
            btn.setArgument(gate.getGateId());
            btn.setAction("show_gate");
            btn.setEnabled(true);
            btn.setVisible(true);

            ay card = _cards.get(ii);
            card.setVisible("icon", false);
            card.setVisible("rank_cont", false);
            q bg = card.getComponent("gate_image");
            bg.setVisible(true);
            card.setVisible("image", false);
            bg.setStyleConfig("Card Gate Image",
                    "File", gate.getIconPath(),
                    "Colorizations", gate.getColorizations());
            Label text = (Label) card.getComponent("name");
            text.setText(ctx.xlate("dungeon", gate.getName()));
            text.setVisible(true);

            btn.setSelected(false);
            if (ii == 0) {
                first = btn;
                selected = gate.getGateId();
            }
            // Stops after filling the last card; remaining gates are not shown.
            if (++ii == MISSIONS_PER_PAGE) {
                break;
            }
        }

        // clear remaining cards
        for ( ; ii < MISSIONS_PER_PAGE; ii++) {
            // When no gate qualified, the first cleared card also clears the briefing.
            clearCard(ii);
            if (ii == 0) {
                clearBriefing(); // also clear the briefing if there were no known gates
            }
        }

        // During the intro no gate is selected; otherwise the first gate is selected and shown.
        if (_introVisible) {
            showIntroReward();
        } else if (first != null) {
            first.setSelected(true);
            showGate(selected);
            _missions.setAlwaysSelect(true);
        }

        _next.setEnabled(false);
        _prev.setEnabled(false);
    }

    private void showGate (int gateId)
    {
        // The gate is looked up by id in the server's gate list; the material code below casts it
        // to RotatingGateSummary, which holds for every gate shown by showArcadeGates.
        _selGate = ctx.getServerObject().gates.f(gateId);
        ConfigManager cfgmgr = ctx.getConfigManager();
        PlayerObject player = ctx.getPlayerObject();
        long now = ctx.getClient().toServerTime(System.currentTimeMillis());

        // Showing a gate ends any mission briefing, so _selectedMission is cleared before the
        // bottom area is rebuilt.
        _introVisible = false;
        _selectedMission = null;
        clearBriefing();
        showBottomPanel();

        // show the dungeon preview UI
        if (_previewPanel == null) {
            // The preview panel, map and material index are built once and reused for every gate.
            _previewPanel = new ay(
                    ctx, "ui/party_configuration/materials_display.dat");
            _map = new GateMapPanel(ctx);
            TabbedPane tabs = (TabbedPane)
                    _previewPanel.getComponent("tabs");
            tabs.replaceTab(0, _map);
            tabs.addListener$2eebd3b8(new com.garrotia.opengl.gui.event.ActionListener() {
                public final void actionPerformed (ActionEvent event) {
                    updateGateSelection();
                }
            });
            // Indexes creatable "Material/" items by every theme whose tag they carry, so one
            // material can sit under several themes.
            _materialsByTheme = ArrayListMultimap.create();
            for (ItemConfig cfg : cfgmgr.am(ItemConfig.class).gI()) {
                if (cfg.creatable && cfg.getName().startsWith("Material/")) {
                    ItemConfig.Original cfgo = cfg.resolveOriginal(cfgmgr);
                    for (Theme t : Theme.VALUES) {
                        if (Iterables.contains(cfgo.tags, t.getTag())) {
                            _materialsByTheme.put(t, cfg.getName());
                        }
                    }
                }
            }
            final ConfigManager cm = cfgmgr;
            // Sorts each theme's list by rarity ascending, so each subtier lists common materials
            // first.
            Comparator<String> cmp = new Comparator<String>() {
                public int compare (String name1, String name2) {
                    // sort in increasing order of rarity
                    return cm.c(ItemConfig.class, name1).resolveOriginal(cm).rarity -
                        cm.c(ItemConfig.class, name2).resolveOriginal(cm).rarity;
                }
            };
            for (Collection<String> matList : _materialsByTheme.asMap().values()) {
                Collections.sort((List<String>)matList, cmp);
            }
        }

        // show only materials allowed for the dungeon theme and tier.
        ConfigManager rcfgmgr = ctx.getConfigManager().gM();
        // Six subtiers map to three tiers through ii/2: subtiers 1 and 2 use tier 0, 3 and 4 tier
        // 1, 5 and 6 tier 2. Each subtier takes its theme from themes[ii] and lists only materials
        // at or below that tier's maximum rarity.
        for (int ii=0; ii < 6; ii++) {
            int maxRarity = DungeonCodes.TIER_MAX_RARITIES.get(ii/2);
            Container rarityGroup = (Container) _previewPanel.getComponent("subtier"+(ii+1));
            rarityGroup.removeAll();
            for (String mat :
                    _materialsByTheme.get(((RotatingGateSummary) _selGate).themes[ii])) {
                ItemConfig.Original mati =
                        rcfgmgr.c(ItemConfig.class, mat).resolveOriginal(rcfgmgr);
                if (mati.rarity <= maxRarity) {
                    rarityGroup.add(ItemPanel.createItemPill(
                        ctx, new ConfigReference<ItemConfig>(mat), 1));
                }
            }
        }
        _map.setGate(_selGate);
        // Swaps the briefing scroll for the preview; clearBriefing swaps it back.
        if (!_previewPanel.isAdded()) {
            _scroll.getParent().replace(_scroll, _previewPanel);
        }

        // add the difficulty panel and start button:
        ensureGatePanel();
        _missionContainer.add(_board.getInterface());
        _board.updateTiers(_selGate);
        _board.setStartEnabled(_selGate.canAccess(player));
        _board.setAloneAccess(_selGate.isSet(2));
        _board.setStartAction("attempt_arcade_gate", gateId);
        _board.updateStartButton(_selGate);

    }

    private void setArcadeCardVisible (boolean visible)
    {
        // Returns early when unchanged, so _cpp and the hidden last card never fall out of step
        // with the big card.
        if (visible == _arcCard.isVisible()) {
            return; // already done
        }

        _arcCard.setVisible(visible);
        // The big card takes the last small card's slot, so pages hold four missions while it
        // shows and five otherwise.
        _cards.get(MISSIONS_PER_PAGE - 1).setVisible(!visible);
        _cpp = MISSIONS_PER_PAGE - (visible ? 1 : 0);
        if (visible) {
            // The card is filled from _selGroup, so that field must be set before the card is made
            // visible.
            setupGroupCard(_arcCard, _selGroup, _arcBtn);
            _arcBtn.setSelected(true);
        }
    }

    /**
     * Show a page of mission groups
     */
    private void showMissionPage (List<MissionGroupConfig> groups, int offset)
    {
        setArcadeCardVisible(false);

        // Group pages always step by five. Example: 12 groups at offset 10 fill cards 0 and 1,
        // blank cards 2 to 4, disable next (12 > 15 is false) and enable previous.
        _pageOffset = offset;
        PlayerObject player = ctx.getPlayerObject();
        // Always-select is off while cards are rebuilt; this method never turns it back on, so a
        // group page can have no card selected.
        _missions.setAlwaysSelect(false);

        for (int ii = 0; ii < MISSIONS_PER_PAGE; ii++) {
            int index = ii + offset;

            // clear the card and button
            clearCard(ii);

            if (index < groups.size()) {
                ay card = _cards.get(ii);
                MissionGroupConfig group = groups.get(index);
                ToggleButton btn = _missions.getButton(ii);
                setupGroupCard(card, group, btn);
                btn.setAction("show_group");
                btn.setArgument(group.id);
            }
        }

        // enable buttons as appropriate
        _next.setEnabled(groups.size() > offset + MISSIONS_PER_PAGE);
        _prev.setEnabled(offset > 0);
        clearBriefing();
    }

    private void setupGroupCard (ay card, MissionGroupConfig group, ToggleButton btn)
    {
        // The group's card image replaces the rank box and icon, and the button is enabled but
        // left unselected.
        card.setText("name", _msgs.get(group.nameKey()));
        card.setVisible("name", true);
        card.setVisible("rank_cont", false);
        card.setVisible("icon", false);
        card.setVisible("image", true);
        q bg = card.getComponent("image");
        bg.setStyleConfig("Card Image", "File", group.cardImage);
        btn.setEnabled(true);
        btn.setVisible(true);
        btn.setSelected(false);
    }

    /**
     * Show a missions page
     */
    private void showMissions (List<? extends MissionConfig.Original> mcs, int offset,
                               MissionConfig.Original selectedMission)
    {
        // mcs is indexed from offset for _cpp cards; the caller decides whether entries at or
        // beyond _prestigiousFirstIndex are tomorrow's.
        _pageOffset = offset;
        PlayerObject player = ctx.getPlayerObject();
        boolean anyKnown = false;
        _missions.setAlwaysSelect(false);
        // Rank missions beyond the player's next rank are shown as unknown: with next at 3-2, a
        // 3-3 mission is unknown while 3-2 and 2-5 are known; with no next rank all are known.
        RankPair next = MissionLister.findNextRank(ctx.getConfigManager(),
                _ranks, player.rank.rank, player.rank.subrank, player);

        ToggleButton defbtn = null;
        MissionEntry selected = null;

        for (int ii = 0; ii < _cpp; ii++) {
            int index = ii + offset;

            // clear the card and button
            clearCard(ii);

            ay card = _cards.get(ii);
            if (index < mcs.size()) {
                MissionConfig.Original mc = mcs.get(index);

                MissionCompletion mcompl = player.completedMissions.f(mc.id);
                if (mcompl != null && mc instanceof MissionConfig.Prestige) {
                    // the "completed" stamp of a prestige mission only counts on its day
                    if (mcompl.completed < PseudoPlayer.getDay(_serverTime)) {
                        mcompl = null;
                    }
                }

                boolean known = true;
                if (mc instanceof MissionConfig.Rank) {
                    MissionConfig.Rank rmc = ((MissionConfig.Rank) mc);
                    card.setText("card_label", _msgs.get("t.rank"));
                    card.setText("rank", rmc.rank.rank + "-" + rmc.rank.subrank);
                    card.setVisible("rank_cont", true);

                    // hide missions above the next rank
                    known = (next == null ||
                        next.rank > rmc.rank.rank ||
                        next.rank == rmc.rank.rank && next.subrank >= rmc.rank.subrank);

                } else if (mc instanceof MissionConfig.Prestige) {
                    boolean daily = ((MissionConfig.Prestige)mc).daily;

                    // Tomorrow's entries read "tomorrow"; today's read "today" for daily missions
                    // and "replayable" otherwise.
                    String str = _msgs.get(index >= _prestigiousFirstIndex ?
                                           "t.tomorrow" :
                                           daily ? "t.today" : "t.replayable");
                    card.setText("card_label", str);
                    card.setText("rank", "");
                    card.setVisible("rank_cont", true);
                } else if (mc instanceof MissionConfig.Expansion) {
                    card.setText("card_label", _msgs.get(
                            ((MissionConfig.Expansion)mc).tier.key()));
                    card.setText("rank", "");
                    card.setVisible("rank_cont", true);
                } else {
                    card.setVisible("rank_cont", false);
                }

                Label name = (Label) card.getComponent("name");
                // An unknown card shows a placeholder name and its button is disabled, so it can't
                // be selected or become the default.
                name.setText(_msgs.get(known ? mc.nameKey() : "m.unknown"));
                name.setVisible(true);

                ToggleButton btn = _missions.getButton(ii);
                // Tomorrow's entries carry _tomorrowTime, which makes isAvailableNow false for
                // them and so draws them locked.
                MissionEntry me = new MissionEntry(
                            mc, index >= _prestigiousFirstIndex ? _tomorrowTime : _serverTime);
                boolean unavailable = !isAvailableNow(me);
                btn.setAction("show_mission");
                btn.setArgument(me);
                btn.setEnabled(known);
                anyKnown = anyKnown || known;
                btn.setVisible(true);

                q letter = card.getComponent("icon");
                q image = card.getComponent("image");
                image.setVisible(true);
                card.setVisible("gate_image", false); // shown only for arcade gates
                // A completed card outside tomorrow's section shows the difficulty letter it was
                // completed at; an available known card shows its plain image; anything else gets
                // the lock icon and a locked image, with a placeholder image if unknown.
                if (mcompl != null && index < _prestigiousFirstIndex) {
                    // if the mission is completed, show a letter rank
                    card.setVisible("mission_completed", false);
                    letter.setVisible(true);
                    letter.setStyleConfig("Icon",
                        "File", mc.requirement.getDifficultyIcon(mcompl.difficulty));
                    image.setStyleConfig("Card Image", "File", mc.cardImage);
                } else if (!unavailable && known) {
                    letter.setVisible(false);
                    image.setStyleConfig("Card Image", "File", mc.cardImage);
                } else {
                    letter.setVisible(true);
                    letter.setStyleConfig("Icon",
                            "File", "ui/icon/inventory/icon_locked.png");
                    String file = known ?
                        mc.cardImage :
                        "ui/mission/images/cards/images/unknown.png";
                    image.setStyleConfig("Card Image",
                        "Status", "Locked",
                        "File", file);
                }

                btn.setSelected(false);
                // The requested mission, compared by identity, wins the default even if an earlier
                // uncompleted card was picked; without one, the first enabled uncompleted card is
                // the default unless the intro is showing.
                if (btn.isEnabled() && (mc == selectedMission ||
                        (!_introVisible && defbtn == null && mcompl == null))) {
                    defbtn = btn;
                    selected = me;
                    if (mc == selectedMission) {
                        selectedMission = null;
                    }
                }

            } else {
                // show these as disabled
                clearCard(ii);
            }
        }

        // With no default, the intro reward text, an empty briefing or an unselected page is
        // shown, in that order of preference.
        if (defbtn != null) {
            defbtn.setSelected(true);
            showBriefing(selected);
            _missions.setAlwaysSelect(true);
        } else if (_introVisible) {
            showIntroReward();
        } else if (!anyKnown) {
            clearBriefing(); // also clear the briefing if there was nothing to select
        } else {
            _missions.setAlwaysSelect(true);
        }

        // enable buttons as appropriate
        _next.setEnabled(mcs.size() > offset + _cpp);
        _prev.setEnabled(offset > 0);
    }

    /**
     * Show page of prestigious missions
     */
    private void selectPrestige (boolean defaultToday, MissionConfig.Prestige select)
    {
        setArcadeCardVisible(false);

        // The prestige list is sorted once and reused; it is built from _prestigeMissions, which
        // is filled in wasAdded.
        if (_sprestige == null) {
            // first, do an initial priority sort.
            _sprestige = MissionConfig.priorityOrder.immutableSortedCopy(_prestigeMissions.values());
        }
        _cvis.clear();

        // collect the missions that can be shown today
        PlayerObject player = ctx.getPlayerObject();
        int idx = 0;
        boolean found = false;
        for (MissionConfig.Prestige mc : _sprestige) {
            // Today's part holds missions startable now or passing their restrictions check; the
            // requested mission's page start is rounded down to a multiple of five, so position 7
            // gives offset 5.
            if (canStart(mc, _serverTime, false) ||
                mc.checkRestrictions(player, ctx.getServerObject(), _serverTime)) {

                _cvis.add(mc);
                if (!found && mc == select) {
                    int view = _cvis.size() - 1;
                    idx = view - (view % MISSIONS_PER_PAGE);
                    found = true;
                }
            }
        }
        // Everything after this index is tomorrow's list, and a mission may appear in both parts.
        _prestigiousFirstIndex = _cvis.size();

        // then add all of tomorrow's missions
        for (MissionConfig.Prestige mc : _sprestige) {
            if (canStart(mc, _tomorrowTime, false)) {
                _cvis.add(mc);
            }
        }
        // Without defaultToday the previous _pageOffset is kept, which can point past the new
        // list's end and then shows blank cards.
        showMissions(_cvis, defaultToday ? idx : _pageOffset, select);
    }

    /**
     * Shows the page of mission groups that contains the given group.
     */
    protected void selectGroup (MissionGroupConfig group)
    {
        // Groups are sorted once; a null or unknown group gives index -1, and -1 / 5 is 0 in
        // integer division, so the first page is shown.
        if (_sgroups == null) {
            // first, do an initial priority sort.
            _sgroups = MissionGroupConfig.priorityOrder.sortedCopy(_groups.values());
        }
        // _cvis is emptied so paging in actionPerformed treats the grouped tab as a list of
        // groups.
        _cvis.clear();

        // Rounds the group's index down to its page start, for example index 7 to offset 5.
        int idx = Math.max(_sgroups.indexOf(group) / MISSIONS_PER_PAGE, 0) * MISSIONS_PER_PAGE;

        showMissionPage(_sgroups, idx);
    }

    /**
     * Show page of expansion missions
     */
    private void selectExpansion (boolean defaultToday, MissionConfig.Expansion select)
    {
        setArcadeCardVisible(false);

        if (_sexpansion == null) {
            // first, do an initial priority sort.
            _sexpansion = MissionConfig.priorityOrder.immutableSortedCopy(_expansionMissions.values());
        }
        _cvis.clear();
        // Expansion lists have no tomorrow section.
        _prestigiousFirstIndex = Integer.MAX_VALUE;

        // now, process the list, ordering purchased missions first.
        int idx = 0;
        int avail = 0;
        PlayerObject self = ctx.getPlayerObject();
        // Missions of owned expansion groups are moved to the front in their sorted order, because
        // each is inserted at the next front slot; unowned ones follow in sorted order.
        for (MissionConfig.Expansion mc : _sexpansion) {
            if (self.expansions.contains(mc.getGroupId(ctx.getConfigManager()))) {
                _cvis.add(avail++, mc);
            } else {
                _cvis.add(mc);
            }
        }
        // indexOf gives -1 for a null or missing mission, leaving the offset at 0.
        int view = _cvis.indexOf(select);
        if (view >= 0) {
            idx = view - (view % MISSIONS_PER_PAGE);
        }

        showMissions(_cvis, defaultToday ? idx : _pageOffset, select);
    }

    private void clearMissionCards ()
    {
        // Resets the shared page state along with the cards, so later paging and labels don't use
        // a stale list.
        _cvis.clear();
        _prestigiousFirstIndex = Integer.MAX_VALUE;

        for (int ii = 0, nn = _cards.size(); ii < nn; ii++) {
            clearCard(ii);
        }

        clearBriefing();
    }

    private void clearCard (int ii)
    {
        // Returns the card to a blank image with every overlay hidden, and hides and disables its
        // button so it can't be selected.
        ay card = _cards.get(ii);
        card.setVisible("rank_cont", false);
        card.setVisible("name", false);
        card.setVisible("icon", false);
        card.setVisible("image", true);
        card.setVisible("gate_image", false);
        card.setVisible("mission_completed", false);
        card.getComponent("image").setStyleConfig("Card Image");

        ToggleButton btn = _missions.getButton(ii);
        btn.setVisible(false);
        btn.setEnabled(false);
    }

    private void showBriefing (MissionEntry me)
    {
        // Rebuilds the briefing from scratch; a null entry leaves the area cleared, with
        // _selectedMission left null.
        clearBriefing();
        showBottomPanel();
        _introVisible = false;

        ConfigManager cfgmgr = ctx.getConfigManager();
        _selectedMission = me;
        if (_selectedMission == null) {
            return;
        }

        PlayerObject player = ctx.getPlayerObject();
        // Admins get a control that completes or uncompletes the mission depending on whether it
        // is already completed, and for expansion missions one that adds or removes the group.
        if (player.tokens.isAdmin()) {
            String action = player.completedMissions.containsKey(_selectedMission.mission.id) ?
                    "uncomplete_mission" : "complete_mission";
            _briefing.add(new e_2(_ctx$2c98ba92,
                _msgs.get("b." + action), this, action, _selectedMission.mission.id));
            if (_selectedMission.mission instanceof MissionConfig.Expansion) {
                MissionConfig.Expansion expansion = (MissionConfig.Expansion) _selectedMission.mission;
                String id = expansion.getGroupId(cfgmgr);
                if (player.expansions.contains(id)) {
                    _missionContainer.add(new e_2(_ctx$2c98ba92,
                        _msgs.get("b.remove"), this, "remove_expansion", id));
                } else {
                    _missionContainer.add(new e_2(_ctx$2c98ba92,
                        _msgs.get("b.add"), this, "add_expansion", id));
                }
            }
        }

        _selectedMission.mission.getCrownCost(cfgmgr);
        BroadcastChannels.update();

        Label name = new Label(_ctx$2c98ba92, _msgs.get(_selectedMission.mission.nameKey()).toUpperCase());
        name.setStyleConfig("Briefing Styles/Header");
        _briefing.add(name);

        Label br = new Label(_ctx$2c98ba92, _msgs.get(_selectedMission.mission.getBriefingText()));
        br.setStyleConfig("Briefing Styles/Body");
        _briefing.add(br);

        Label obj = new Label(_ctx$2c98ba92, _selectedMission.mission.getObjective(_msgs));
        obj.setStyleConfig("Briefing Styles/Summary");
        _briefing.add(obj);

        if (_selectedMission.mission instanceof MissionConfig.Prestige &&
            ((MissionConfig.Prestige)_selectedMission.mission).onceOnly) {

            obj = new Label(_ctx$2c98ba92, _msgs.get("m.once_only"));
            obj.setStyleConfig("Briefing Styles/Summary");
            _briefing.add(obj);
        }

        // container with rewards
        _briefing.add(new Spacer(ctx, 1, 10));

        // The rewards header and container are created once and re-added to every briefing, since
        // clearBriefing removes them.
        if (_rewardsLabel == null) {
            _rewardsLabel = new Label(_ctx$2c98ba92, _msgs.get("t.rewards"));
            _rewardsLabel.setStyleConfig("Briefing Styles/Header");
        }
        _briefing.add(_rewardsLabel);

        if (_rewardsContainer == null) {
            _rewardsContainer = new Container(_ctx$2c98ba92,
                new com.garrotia.opengl.gui.d.h(2, 5, 5));
        }
        _briefing.add(_rewardsContainer);
        showRewards();

        // Exactly one control set is added: purchase info for an expansion not available now, the
        // materials panel for exchanges, the gate board for gate missions, or a start control
        // enabled only when available now.
        if (_selectedMission.mission instanceof MissionConfig.Expansion &&
            !isAvailableNow(_selectedMission)) {
            showExpansionBriefing((MissionConfig.Expansion)_selectedMission.mission);

        } else if (_selectedMission.mission.requirement instanceof MissionConfig.Exchange) {
            showExchangeBriefing(_selectedMission);

        } else if (_selectedMission.mission.requirement instanceof MissionConfig.Gate) {
            final MissionEntry fme = _selectedMission;

            // add the difficulty panel and start button:
            ensureGatePanel();
            _missionContainer.add(_board.getInterface());
            MissionGateSummary mgs = ctx.getServerObject().getMissionGate(fme.mission.id);
            _selGate = mgs;
            _board.updateTiers(mgs);
            // The start is enabled only when the mission is available now and the gate summary
            // exists and grants access.
            _board.setStartEnabled(isAvailableNow(fme) &&
                mgs != null && mgs.canAccess(ctx.getPlayerObject()));
            if (mgs != null) {
                _board.setAloneAccess(mgs.isSet(2));
                updateGateSelection();
            }

            _board.setStartAction("attempt_gate_mission", fme.mission.id);

        } else {
            // add the "start mission" button
            _enter = new e_2(_ctx$2c98ba92,
                _msgs.get("m.start"), this, "attempt_mission", _selectedMission.mission.id);
            _enter.setEnabled(isAvailableNow(_selectedMission));
            _enter.setStyleConfig("Adventure Board/Start Button/Comlink/Start");
            _missionContainer.add(_enter);
        }
    }

    protected void showRewards ()
    {
        // Reads the selected mission, so callers must ensure _selectedMission is set.
        ConfigManager cfgmgr = ctx.getConfigManager();
        PlayerObject player = ctx.getPlayerObject();

        // show mission rewards
        List<ConfigReference<ItemConfig>> crefs = Lists.newArrayList();
        // Rewards are computed at HARD difficulty except for gate missions once the board exists,
        // which use the player's difficulty preference instead.
        DungeonCodes.Difficulty diff = DungeonCodes.Difficulty.HARD;
        if (_selectedMission.mission.requirement instanceof MissionConfig.Gate && _board != null) {
            diff = ProjectXPrefs.getDifficulty();
        }
        _selectedMission.mission.addRewards(cfgmgr, crefs, null, diff);
        int prestige = _selectedMission.mission.getPrestigeValue(cfgmgr);
        _rewardsContainer.removeAll();
        // With no items and no positive prestige, the rewards header is hidden and the container
        // stays empty.
        if (crefs.isEmpty() && prestige <= 0) {
            _rewardsLabel.setVisible(false);
        } else {
            _rewardsLabel.setVisible(true);
            addRewardIcons(ctx, player, _rewardsContainer, prestige, crefs);
        }
    }

    public static void addRewardIcons (ProjectXContext ctx, PlayerObject player,
            Container container, int prestige, Iterable<ConfigReference<ItemConfig>> crefs)
    {
        // show the rewards, all formatted the same way
        if (prestige > 0) {
            // The prestige pill comes first, and only for a positive value.
            container.add(PrestigeTooltip.createPill(ctx, prestige, player.color));
        }
        // Duplicate rewards collapse into one pill with a count: [A, A, B] gives A twice and B
        // once, in the multiset's own iteration order rather than input order.
        Multiset<ConfigReference<ItemConfig>> s = HashMultiset.create(crefs);
        for (Multiset.Entry<ConfigReference<ItemConfig>> entry : s.entrySet()) {
            container.add(ItemPanel.createItemPill(ctx, entry.getElement(), entry.getCount()));
        }
    }

    private boolean isAvailableNow (MissionEntry me)
    {
        // True only when the entry's timestamp is on the same day as _serverTime and the mission
        // can start with crowns checked; tomorrow's entries fail the day test.
        return PseudoPlayer.getDay(me.timestamp) == PseudoPlayer
            .getDay(_serverTime)
                && canStart(me.mission, me.timestamp, true);
    }

    private boolean canStart (MissionConfig.Original mc, long timestamp, boolean checkCrowns)
    {
        ConfigManager cfgmgr = ctx.getConfigManager();
        // The crown cost is always computed, but compared only when checkCrowns is true; isAllowed
        // decides everything else for the given timestamp.
        int crownCost = mc.getCrownCost(cfgmgr);
        PlayerObject player = ctx.getPlayerObject();
        return mc.isAllowed(cfgmgr, player, ctx.getServerObject(), timestamp) &&
            (!checkCrowns || player.crowns >= crownCost);
    }

    private void showExchangeBriefing (MissionEntry me)
    {
        // The exchange panel and arsenal window are made once and reused; the arsenal uses
        // MissionArsenalPanel so picking an item offers it to the exchange.
        _missionContainer.removeAll();

        if (_exchange == null) {
            _exchange = new MaterialsPanel(ctx, "ui/mission/interface_exchange.dat");

            _arsenal = new ArsenalWindow(ctx) {
                @Override
                protected final ArsenalPanel createArsenalPanel () {
                    return new MissionArsenalPanel();
                }
            };
        }

        _missionContainer.add(_exchange);
        // valid needs both the ingredients accepted by the panel and the mission available now;
        // without it no verify checkbox is added and start stays disabled.
        boolean valid = _exchange.setIngredients(
            ((MissionConfig.Exchange) me.mission.requirement).getIngredients(
                ctx.getConfigManager(), ctx.getPlayerObject(), me.timestamp, me.mission.id))
            && isAvailableNow(me);

        _arsenalToggle = new ToggleButton(_ctx$2c98ba92, _msgs.get("b.toggle_arsenal"), "toggle_arsenal");
        _arsenalToggle.addListener$2eebd3b8(this);
        _missionContainer.add(_arsenalToggle);

        _enter = new e_2(_ctx$2c98ba92,
                _msgs.get("m.start"), this, "attempt_exchange_mission", me.mission.id);
        // Start is enabled only by ticking the verify checkbox, and MissionArsenalPanel unticks it
        // whenever a new item is offered.
        _enter.setEnabled(false);
        _enter.setStyleConfig("Adventure Board/Start Button/Exchange/Start");
        _verify = null;
        if (valid) {
            _verify = new CheckBox(_ctx$2c98ba92, _msgs.get("m.verify_exchange"));
            _verify.addListener$2eebd3b8(new com.garrotia.opengl.gui.event.ActionListener() {
                public final void actionPerformed (ActionEvent event) {
                    _enter.setEnabled(_verify.isSelected());
                }
            });
            _missionContainer.add(_verify);
        }
        _missionContainer.add(_enter);

        // For the crafting tutorial, works out what the player lacks and turns the arsenal toggle
        // into the right next step.
        if (me.mission.id.equals("time_to_crafty")) {

            // figure out what the player still needs for the exchange
            ConfigManager cfgmgr = ctx.getConfigManager();
            Iterable<IngredientConfig> mcs = ((MissionConfig.Exchange)
                    me.mission.requirement).getIngredients(
                            cfgmgr, ctx.getPlayerObject(), me.timestamp, me.mission.id);
            PlayerObject player = ctx.getPlayerObject();

            Set<Item> healthPotions = Sets.newHashSet();
            Set<ConfigReference<ItemConfig>> addableRecipes = Sets.newHashSet();
            Set<Item> knownRecipes = Sets.newHashSet();
            Set<ConfigReference<ItemConfig>> knownAddables = Sets.newHashSet();
            // For each item ingredient: an unequipped copy satisfies it, so the labeled continue
            // skips to the next ingredient; only equipped copies mean it must be unequipped; none
            // at all marks it missing and checks known recipes, then recipe items, then records it
            // as having no recipe.
            needForEach: for (IngredientConfig c : mcs) {
                if (c instanceof IngredientConfig.Item) {
                    ConfigReference<ItemConfig> addableCfgRef =
                        ((IngredientConfig.Item)c).item;
                    Item.validate(cfgmgr, addableCfgRef);

                    Item found = null;
                    for (Item healthPotion :
                            player.getItemsByType(addableCfgRef.getName())) {
                        if (player.isEquipped(healthPotion)) {
                            // found keeps the last equipped copy seen, so one item per ingredient
                            // goes into the unequip set.
                            found = healthPotion; // track this potion
                            continue;
                        }
                        continue needForEach;
                    }
                    if (found != null) {
                        // only equipped ones exist, so they must be unequipped
                        healthPotions.add(found);
                        continue;
                    }

                    // track the missing item for later
                    knownAddables.add(addableCfgRef);

                    // they don't have such a potion, so check recipes
                    boolean knownRecipe = false;
                    for (Recipe recipe : player.recipes) {
                        RecipeConfig.Original rcfg = recipe.getOriginal(cfgmgr);
                        if (rcfg.item.equals(addableCfgRef)) {
                            knownRecipe = true;
                            break;
                        }
                    }

                    if (!knownRecipe) {
                        // check if the player has a learnable recipe item
                        boolean learnable = false;
                        for (Item recipeItem : ItemUtils.filterByConfigClass(
                                cfgmgr, player.getItems(), ItemConfig.Recipe.class)) {
                            ItemConfig.Recipe icfgon = (ItemConfig.Recipe)
                                    recipeItem.resolveOriginal(cfgmgr);
                            RecipeConfig.Original rcfg =
                                icfgon.recipe.a(cfgmgr, RecipeConfig.class).getOriginal(cfgmgr);
                            if (rcfg.item.equals(addableCfgRef)) {
                                learnable = true;
                                knownRecipes.add(recipeItem);
                                break;
                            }
                        }

                        if (!learnable) {
                            // no recipe available for this item
                            addableRecipes.add(addableCfgRef);
                        }
                    }
                }
            }

            // Nothing missing gives unequip, or hides the toggle if nothing is equipped; every
            // missing item with a recipe gives craft, or learn when some recipe still has to be
            // learned; any item with no recipe gives get_recipe. Example: X missing with a known
            // recipe, Y owned unequipped gives craft with {X}.
            if (knownAddables.isEmpty()) {
                if (healthPotions.isEmpty()) {
                    _arsenalToggle.setVisible(false);
                    _arsenalToggle.setEnabled(false);
                } else {
                    _arsenalToggle.setAction("unequip_item");
                    _arsenalToggle.setArgument(healthPotions);
                    _arsenalToggle.setText(_msgs.get("b.unequip_items"));
                }

            } else if (addableRecipes.isEmpty()) {
                if (knownRecipes.isEmpty()) {
                    // they know how to craft all missing items
                    _arsenalToggle.setAction("craft_item");
                    _arsenalToggle.setArgument(knownAddables);
                    _arsenalToggle.setText(_msgs.get("b.craft_items"));
                } else {
                    // they need to learn recipes
                    _arsenalToggle.setAction("learn_recipe");
                    _arsenalToggle.setArgument(knownRecipes);
                    _arsenalToggle.setText(_msgs.get("b.learn_recipes"));
                }
            } else {
                // they have to find recipes somewhere
                _arsenalToggle.setAction("get_recipe");
                _arsenalToggle.setText(_msgs.get("b.get_recipes"));
            }
        }
    }

    /**
     * Refresh the display of the price for an expansion.
     */
    private void refreshExpansionPrice ()
    {
        // Only redraws while the purchase button is on screen, and it reads the selected mission
        // as an expansion mission.
        if (_purchaseButton != null && _purchaseButton.isAdded()) {
            setupPurchaseButton((MissionConfig.Expansion) _selectedMission.mission, null);
        }
    }

    private void showExpansionBriefing (MissionConfig.Expansion m)
    {

        // Used for an expansion mission not available now; lists every mission of its group with
        // its tier under the purchase header, then adds the shared purchase widgets.
        Label hdr = new Label(_ctx$2c98ba92, _msgs.get("t.purchase_expansion"));
        hdr.setStyleConfig("Briefing Styles/Header");
        _missionContainer.add(hdr);

        Label infoTxt = new Label(_ctx$2c98ba92, _msgs.get("m.expansion_purchase_info"));
        infoTxt.setStyleConfig("Briefing Styles/Body");
        _missionContainer.add(infoTxt);

        hdr = new Label(_ctx$2c98ba92, _msgs.get("t.expansion_contents"));
        hdr.setStyleConfig("Briefing Styles/Header");
        _missionContainer.add(hdr);

        setupPurchaseButton(m, null);

        ConfigManager cfgmgr = ctx.getConfigManager();
        MissionGroupConfig grp =
            cfgmgr.a(MissionGroupConfig.class, m.group);
        List<MissionConfig.Grouped> mcs =
            MissionConfig.priorityOrder.immutableSortedCopy(_groupMissions.get(grp.id));

        for (MissionConfig.Grouped mc : mcs) {
            // show a summary for each mission
            Label txt = new Label(_ctx$2c98ba92, _msgs.xlate(
                    N.compose("m.dash", mc.nameKey(), mc.getTier().key())));
            txt.setStyleConfig("Briefing Styles/Summary");
            _missionContainer.add(txt);
        }

        // add purchase UI
        _missionContainer.add(_reqCrowns);
        _missionContainer.add(_purchaseBox);
        _missionContainer.add(_balance);
    }

    /**
     * Set up the expansion purchase button for an expansion mission or a group.
     */
    private void setupPurchaseButton (MissionConfig.Expansion exp, MissionGroupConfig grp)
    {
        boolean purchasable = false;
        // The call's result is not used; purchasability below depends only on the mission object's
        // prices.
        if (isPlatformAccount() && BroadcastChannels.isActive()) {
            ctx.getPlayerObject().tokens.iD();
        }

        String argument = null;
        String action = "purchase_expansion";
        // The balance, price and cost labels are made together on first use and reused by both
        // purchase views.
        if (_balance == null) {
            _balance = new StatusLabel(_ctx$2c98ba92);
            _purchase = new Label(_ctx$2c98ba92, "");
            _purchase.setStyleConfig("Currency/Energy");
            _reqCrowns = new Label(_ctx$2c98ba92, _msgs.get("h.cost"));
            _reqCrowns.setStyleConfig("Briefing Styles/Header");
        }
        String text;
        if (_minfo != null) {
            // The group id comes from the expansion mission when given, otherwise from the group.
            String mid = exp != null ? exp.getGroupId(ctx.getConfigManager()) : grp.id;
            MissionObject.ExpansionPrice ep = _minfo.expansionPrices.f(mid);
            // Purchasable only when a price entry exists with a positive price and a positive
            // reward id; the button argument is the group id only in that case.
            purchasable = (ep != null && ep.price > 0 && ep.rewardId > 0);
            argument = purchasable ? mid : "";
            text = _msgs.get(purchasable ? "b.purchase" : "m.unavailable");
            if (purchasable) {
                _purchase.setText(String.valueOf(ep.price));
            }
        } else {
            // Before the mission object arrives, the button shows the loading text and stays
            // disabled; a(DObject) redraws it.
            text = _msgs.get("m.loading");
        }
        // The button and its box are made once; later calls only change text, action and argument.
        if (_purchaseButton == null) {
            _purchaseButton = new e_2(_ctx$2c98ba92, text, this, action);
            _purchaseBox = com.garrotia.opengl.gui.d.e.makeVBox$559b6c9(
                _ctx$2c98ba92, com.garrotia.opengl.gui.d.e.CENTER, _purchase, _purchaseButton);
        } else {
            _purchaseButton.setText(text);
            _purchaseButton.setAction(action);
        }
        _purchaseButton.setArgument(argument);
        _purchaseButton.setEnabled(purchasable);
        _purchase.setVisible(purchasable);
        _reqCrowns.setVisible(purchasable);
    }


    /**
     * Make sure the gate panel is initialized.
     */
    private void ensureGatePanel ()
    {
        // The board is made once and shared by gate missions and arcade gates; its start button
        // reports to actionPerformed, which reads the action set by setStartAction.
        if (_board == null) {
            ay cfgPanel = new ay(
                    ctx, "ui/party_configuration/interface_partyconfig.dat");
            _board = new BoardController(ctx, cfgPanel) {
                @Override public final void onTierSelected () {
                    super.onTierSelected();
                    // Picking a tier scrolls the map and materials to it and redraws the start
                    // button; for gates without flag 2 the tier is also mirrored into _tierGroup.
                    int tier = getSelectedTier();
                    updateGateSelection();
                    if (!_selGate.isSet(2)) {
                        _tierGroup.setSelectedIndex(tier);
                    }
                    updateStartButton(_selGate);
                }
                @Override public final void updateDifficulty () {
                    super.updateDifficulty();
                    // update the reward panel if we're setting up a mission
                    if (_selectedMission != null) {
                        showRewards();
                    }
                }
            };
            _board.getStartButton().addListener$2eebd3b8(this);
        }
    }

    /**
     * Scrolls the map and legend to the currently selected tier.
     */
    protected void updateGateSelection ()
    {
        // must be done in a runnable to pick up changes to the selected tier
        _ctx$2c98ba92.getApp().getRunQueue().postRunnable(new Runnable() {
           public void run () {
               // The map scrolls to the floor of the selected segment plus one; the preview
               // scrolls its parent to the top and then brings the bottom of the "tier" component
               // for the selected tier into view.
               int sel = _board.getSelectedTier();
               if (_map != null && _map.isAdded()) {
                   _map.scrollToRow(_selGate.getFloorForSegment(sel) + 1);
               }
               if (_previewPanel != null && _previewPanel.isAdded()) {
                   q subtier = _previewPanel.getComponent("tier" + (sel + 1));
                   subtier.getParent().scrollRectToVisible(0, 0, 1, 1);
                   subtier.scrollRectToVisible(0, subtier.getHeight(), 1, 1);
               }
            }
        });
    }
    /**
     * Show a bottom message related to the intro reward for the selected tab
     */
    private void showIntroReward ()
    {
        // The text key gets the selected tab's suffix, for example "m.intro_reward_prestige"; with
        // no tab selected the bare prefix is used.
        clearBriefing();

        // clear existing intro text and controls
        _bottomIntro.removeAll();

        // show a tab specific intro message
        String key = "m.intro_reward_";
        if (_rank.isSelected()) {
            key += "rank";
        } else if (_prestige.isSelected()) {
            key += "prestige";
        } else if (_expansion.isSelected()) {
            key += "expansion";
        } else if (_arcade.isSelected()) {
            key += "arcade";
        }
        _bottomIntro.add(new Label(_ctx$2c98ba92, _msgs.get(key)));
        // The intro checkbox is moved here after resetMissionView detached it from the top intro.
        _bottomIntro.add(_introPref);
    }

    /**
     * Clear the briefing to the default state.
     */
    private void clearBriefing ()
    {
        // Also clears _selectedMission, so events that rebuild the briefing do nothing until a
        // mission is shown again.
        _selectedMission = null;
        _briefing.removeAll();
        _missionContainer.removeAll();
        setArsenalVisible(false);

        // reset the briefing to intro text, hiding the gate preview
        if (!_scroll.isAdded()) {
            // The scroll is missing only after showGate swapped in the preview panel, so
            // _previewPanel exists whenever this runs.
            _previewPanel.getParent().replace(_previewPanel, _scroll);
        }

        // remove the button area if we have no mission details available
        if (_bottomContainer.isVisible()) {
            _bottomContainer.setVisible(false);
            _bottomEmpty.setVisible(true);
        }

        BroadcastChannels.update();
    }

    /**
     * Updates the rank and prestige displays.
     */
    private void updateRankDisplay ()
    {
        PlayerObject player = ctx.getPlayerObject();
        ConfigManager cfgmgr = ctx.getConfigManager();

        // The ratio scales a 700-pixel bar; a ratio of 0.25 gives 175 by 26, and the cast
        // truncates fractions.
        float c = MissionLister.completionRatio(
                cfgmgr, player, _ranks, null, player.rank);
        int bw = (int)(700 * c);

        _rankCurrent.setText(String.valueOf(player.rank.rank));
        _rankNext.setText(MissionLister.formatNextRank(cfgmgr, player.rank));
        _rankName.setText(_msgs.get("m.rank_title_" + player.rank.rank).toUpperCase());

        _rankBar.setPreferredSize(bw, 26);
        _rankBar.invalidate();

        _prestigeLabel.setText(_msgs.xlate(N.tcompose(
                "m.prestige_header", PseudoPlayer.formatPrestige(player.prestige))));
        PrestigeTooltip.attachTooltip(ctx, player.prestige, player.color, _prestigeLabel);

        _rankLabel.setText(_msgs.xlate(N.tcompose(
                "m.rank_header", player.rank.rank, player.rank.subrank)));
    }

    /**
     * Brings up or closes the arsenal panel.
     */
    private void setArsenalVisible (boolean visible)
    {
        // Does nothing until showExchangeBriefing creates the arsenal; each change relays out the
        // window, which can read the new width from getArsenalWidth.
        if (_arsenal != null) {
            if (visible && !_arsenal.isAdded()) {
                _arsenal.show();
                _ctrl.layoutPanel();

            } else if (!visible && _arsenal.isAdded()) {
                _arsenal.dismiss();
                _ctrl.layoutPanel();
            }
        }
    }

    /**
     * Return whether the player is logged in via a platform account.
     */
    private boolean isPlatformAccount ()
    {
        // Reads whether the client credentials carry a platform id; setupPurchaseButton uses this
        // together with broadcast channel activity.
        ProjectXCredentials creds = (ProjectXCredentials) ctx.getClient().getCredentials();
        return creds.hasSteamId();
    }

    public void a (DObject object)
    {
        // Called once the mission object subscription succeeds; stores it so setupPurchaseButton
        // can read prices, then redraws any visible purchase button.
        _minfo = (MissionObject) object;
        refreshExpansionPrice();
    }

    /** The mission-specific arsenal panel. */
    public final class MissionArsenalPanel extends ArsenalPanel
    {
        /**
         * Inner class so it can reach the shared exchange panel and verify checkbox of the current
         * exchange briefing.
         */
        public MissionArsenalPanel () {
            super(ctx);
        }

        @Override
        protected final void itemPressed (
            ItemInfo ie, com.garrotia.opengl.gui.Component source, ActionEvent event) {
            // Items the exchange accepts are offered to it instead of getting the default arsenal
            // behavior, and the verify checkbox is unticked so the changed offer must be confirmed
            // again.
            Item item = ie.getItem();
            if (item == null || !_exchange.offerItem(item)) {
                super.itemPressed(ie, source, event);
            } else if (_verify != null) {
                _verify.setSelected(false);
            }
        }

        @Override
        protected final void createGroups (List<GroupInfo<? extends UIInfo>> panels) {
            // Removes the upgrade, ticket and artifact groups from both the list and the group map
            // after the default groups are built.
            super.createGroups(panels);

            // remove certain groups
            panels.remove(_groupMap.remove(Group.UPGRADE));
            panels.remove(_groupMap.remove(Group.TICKET));
            panels.remove(_groupMap.remove(Group.ARTIFACT));
        }
    }

    /** Provide access to top context */
    protected ProjectXContext ctx;
    /** The translation messages. */
    private N _msgs;
    /** The mission object, once subscribed. */
    private MissionObject _minfo;
    /** Object subscription. */
    private com.garrotia.presents.b.c_2<MissionObject> _safesub;
    /** The label that displays the current prestige. */
    private Label _prestigeLabel;
    /** The rank header label. */
    private Label _rankLabel;
    /** The current rank value on the rank header. */
    private Label _rankCurrent;
    /** The next rank and the rank title on the rank header. */
    private Label _rankNext, _rankName;
    /**
     * Its width tracks rank completion, with the height fixed at 26 in updateRankDisplay.
     */
    private q _rankBar;
    /** The tab buttons. */
    private ToggleButton _rank, _prestige, _arcade;
    /**
     * Read by the anonymous listener in the constructor, which returns from a group's missions to
     * the group list.
     */
    protected ToggleButton _expansion;
    /** The tab page group. */
    private ButtonGroup _tabGroup;
    /** Whether expansions have been unlocked. */
    private boolean _allowExpansion;
    /** The next / prev buttons. */
    private e_2 _next, _prev;
    /** The mission cards. */
    private List<ay> _cards;
    /** The mission card buttons. */
    private ButtonGroup _missions;
    /** The big card for a mission group */
    protected ay _arcCard;
    /** The big card button, handled separately. */
    private ToggleButton _arcBtn;
    /** How many cards we place per page */
    private int _cpp = MISSIONS_PER_PAGE;
    /** The bottom button area of the window */
    private Container _bottomContainer;
    /** The middle area of the window */
    private Container _middleContainer;
    /** The container for mission information. */
    private Container _briefing;
    /** The briefing scroll area */
    private X _scroll;
    /** Rewards header */
    private Label _rewardsLabel;
    /** Container holding rewards icons. */
    private Container _rewardsContainer;
    /** Container for the mission controls. */
    private Container _missionContainer;
    /** The materials exchange panel. */
    protected MaterialsPanel _exchange;
    /** The arsenal window. */
    private ArsenalWindow _arsenal;
    /** Controls for setting up a gate session */
    protected BoardController _board;
    /** The selected mission entry. */
    protected MissionEntry _selectedMission;
    /** The server time. */
    private long _serverTime;
    /** The next day's server time. */
    private long _tomorrowTime;
    /** Required crowns label. */
    private Label _reqCrowns;
    /** Expansion price label. */
    private Label _purchase;
    /** The purchase button. */
    private e_2 _purchaseButton;
    /** The container with the price and purchase button */
    private Container _purchaseBox;
    /** Displays available currencies. */
    protected StatusLabel _balance;
    /** Whether we're waiting for a scene dialog. */
    private boolean _attemptingMission;
    /** The check box to verify an exchange. */
    protected CheckBox _verify;
    /** The toggle to show the mission arsenal. */
    private ToggleButton _arsenalToggle;
    /** The start button, if visible. */
    protected e_2 _enter;
    /** The container with the top intro text. */
    private Container _topIntro;
    /** The container that covers the entirety of the bottom area. */
    private Container _bottomEmpty;
    /** The container that shows just the introductory text. */
    private Container _bottomIntro;
    /** The toggle to hide the introduction panel when entering the board. */
    private CheckBox _introPref;
    /** Whether we're still showing the introduction panel */
    private boolean _introVisible;
    /** The pager offset into the displayed missions. */
    private int _pageOffset;
    /** The rank determining the current mission page. */
    private RankPair _battlePage = new RankPair();
    /** The current list of missions displayed. */
    private List<MissionConfig.Original> _cvis = Lists.newArrayList();
    /** The index of the start of tomorrow's prestige missions. */
    private int _prestigiousFirstIndex = Integer.MAX_VALUE;
    /** Maps mission ids to instances for all missions we know about. */
    private Map<String, MissionConfig.Original> _all = Maps.newHashMap();
    /** Maps mission ids to rank mission configs. */
    private Map<String, MissionConfig.Rank> _rankMissions = Maps.newHashMap();
    /** The sorted rank missions of the current page. */
    private ImmutableList<MissionConfig.Rank> _sranks;
    /** The rank mission table. */
    private TreeBasedTable<Integer, Integer, Set<MissionConfig.Rank>> _ranks;
    /** Maps mission ids to prestige mission configs. */
    private Map<String, MissionConfig.Prestige> _prestigeMissions = Maps.newHashMap();
    /** The sorted prestige missions. */
    private ImmutableList<MissionConfig.Prestige> _sprestige;
    /** Maps mission ids to expansion mission configs. */
    private Map<String, MissionConfig.Expansion> _expansionMissions = Maps.newHashMap();
    /** The sorted expansion missions. */
    private ImmutableList<MissionConfig.Expansion> _sexpansion;
    /** Maps group ids to the missions in them. */
    private Multimap<String, MissionConfig.Grouped> _groupMissions =
            ArrayListMultimap.create();
    /** Maps group ids to mission groups. */
    private Map<String, MissionGroupConfig> _groups = Maps.newHashMap();
    /** A cached version of the grouped missions in a group. */
    private List<MissionConfig.Grouped> _groupMissionList;
    /** A cached sorted version of the groups. */
    private List<MissionGroupConfig> _sgroups;
    /** The selected group. */
    protected MissionGroupConfig _selGroup;
    /** The mission window. */
    private MissionWindow _ctrl;
    /** The selected gate summary. */
    protected GateSummary _selGate;
    /** The container with the rewards. */
    /** The gate preview panel. */
    protected ay _previewPanel;
    /** Material config names by theme. */
    private ListMultimap<Theme, String> _materialsByTheme;
    /** The map view. */
    protected GateMapPanel _map;
    /** Highlights components for the player. */
    private DetailPanel _focusManager;

    /**
     * Changed only in wasAdded and read by focusFirstMission.
     */
    private HelpMode _helpMode = HelpMode.NONE;

    /**
     * Set only when wasAdded starts the board music, so wasRemoved stops only what this panel
     * began.
     */
    private boolean _musicPlaying;

    /**
     * Chat channel name given to every service listener and dialog created here.
     */
    private static final String CHAT_TYPE = "mission";

    /** How many mission cards do we display? */
    private static final int MISSIONS_PER_PAGE = 5;
}
