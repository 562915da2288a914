/*
 * Writes one CSV row per mission config in the config manager's mission group to
 * mission_details.csv inside the given directory. Each row resolves its config once when built,
 * then toFields turns it into eleven values in the same order as columnNames, and writeCsv from
 * the base class writes the header and rows. The config manager passed to the constructor is used
 * for resolving, reward lookup and prestige values, and the mission message bundle supplies
 * display names.
 */
package com.garrotia.projectx.mission.tools;

import com.google.common.base.Joiner;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.mission.config.MissionConfig;
import com.garrotia.projectx.mission.config.MissionConfig.Original;
import com.garrotia.projectx.mission.config.MissionConfig.Rank;
import com.garrotia.projectx.mission.config.MissionConfig.RankRestriction;
import com.garrotia.projectx.tools.CsvWriterBase;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.MessageManager;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Exports the details of all missions to the file mission_details.csv.
 */
public final class MissionExporter extends CsvWriterBase
{
    public MissionExporter (ConfigManager cfgmgr, MessageManager msgsReader)
    {
        _cfgmgr = cfgmgr;
        // Names come from this bundle under the key "m." plus the mission id.
        _msgs = msgsReader.getBundle("mission");
    }

    public final void writeDetails (File staticDir)
    {
        List<CsvRow> rows = Lists.newArrayList();
        for (MissionConfig mission : _cfgmgr.getGroup(MissionConfig.class).getConfigs()) {
            MissionCsvRow missionResult = new MissionCsvRow(mission);
            rows.add(missionResult);
        }
        File f = new File(staticDir, "mission_details.csv");
        writeCsv(f, columnNames, rows);
    }

    public final class MissionCsvRow implements CsvRow
    {
        public MissionCsvRow (MissionConfig mission)
        {
            // Every later field reads this resolved Original, not the raw config passed in.
            missionConfig = mission.resolve(_cfgmgr);
        }

        @Override
        public final int compareTo (Object other)
        {
            // Any argument that is not a MissionCsvRow throws ClassCastException here; rows order
            // only by mission id.
            final MissionCsvRow o = (MissionCsvRow) other;
            return ComparisonChain.start().
                    compare(this.missionConfig.id, o.missionConfig.id).
                    result();
        }

        @Override
        public final List<Object> toFields ()
        {
            // Stays null for non-Rank missions, so their Rank and Subrank cells hold "--".
            RankRestriction rankRest = null;
            if (missionConfig instanceof Rank) {
                Rank rank = (Rank) missionConfig;
                rankRest = rank.rank;
            }

            final List<ConfigReference<ItemConfig>> easy = Lists.newArrayList();
            final List<ConfigReference<ItemConfig>> med = Lists.newArrayList();
            final List<ConfigReference<ItemConfig>> hard = Lists.newArrayList();
            // Each tier fills its own list from a lower and upper difficulty: null to EASY, EASY
            // to MEDIUM, then MEDIUM to HARD.
            missionConfig.addRewards(_cfgmgr, easy, null, DungeonCodes.Difficulty.EASY);
            missionConfig.addRewards(_cfgmgr, med, DungeonCodes.Difficulty.EASY, DungeonCodes.Difficulty.MEDIUM);
            missionConfig.addRewards(_cfgmgr, hard, DungeonCodes.Difficulty.MEDIUM, DungeonCodes.Difficulty.HARD);

            // The order must match columnNames. The reward lists are joined with carriage returns,
            // so a cell holds all of one tier's rewards.
            return Arrays.asList((Object) this.missionConfig.id,
                    _msgs.get("m." + missionConfig.id),
                    this.missionConfig.getTypeName(),
                    (rankRest != null) ? rankRest.rank : "--",
                    (rankRest != null) ? rankRest.subrank : "--",
                    this.missionConfig.requirement,
                    this.missionConfig.deployment,
                    this.missionConfig.getPrestigeValue(_cfgmgr),
                    Joiner.on("\r").join(easy), Joiner.on("\r").join(med), Joiner.on("\r").join(hard));
        }

        private Original missionConfig;
    }

    /**
     * Eleven headers, one for each value that toFields returns.
     */
    private List<String> columnNames = ImmutableList.of("Mission Id", "Mission Name",
            "Mission Type", "Rank", "Subrank", "Requirement", "Deployment", "Prestige",
            "Rewards (Easy)", "Rewards (Medium)", "Rewards (Hard)");

    protected ConfigManager _cfgmgr;
    protected MessageBundle _msgs;
}
