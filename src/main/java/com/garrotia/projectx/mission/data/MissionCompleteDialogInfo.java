package com.garrotia.projectx.mission.data;

import com.garrotia.config.ConfigReference;
import com.garrotia.projectx.client.DialogView;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.data.DialogInfo;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.mission.client.MissionCompleteDialog;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.List;

public class MissionCompleteDialogInfo extends DialogInfo
{
    /**
     * Set when the completed mission is shown in the dialog.
     */
    public String missionId;
    
    /** The rewards given for the mission, as configs. */
    public List<ConfigReference<ItemConfig>> rewards;
    
    public int prestige;

    public boolean immediate;
    
    /** The player's previous rank. */
    public RankPair prevRank;

    public boolean newRank;

    /** A specific image to use in the dialog */
    public String icon;

    /**
     * Final so every completion dialog comes from this info type.
     */
    @Override
    public final DialogView createDialog (ProjectXContext ctx, SceneView view) {
        return new MissionCompleteDialog(ctx, view, this);
    }
}
