/*
 * Client side of the invocation service for mission requests: starting dungeons, deploying a
 * party, entering or aborting missions, fetching lists and prestige info, claiming rewards and
 * unlocking items. Replies arrive through a ConfirmListener or a ResultListener. unlockItems takes
 * no listener, so it gets no reply.
 */
package com.garrotia.projectx.mission.client;

import com.garrotia.config.ConfigReference;
import com.garrotia.presents.client.ConfirmListener;
import com.garrotia.presents.client.ResultListener;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.item.config.ItemConfig;

import java.util.List;
import java.util.Set;

public interface MissionService extends com.garrotia.presents.client.InvocationService<ClientObject>
{

    /**
     * The two startDungeon overloads differ only in listener type. Callers choose one by the
     * static type they pass, as FormPartyPrompt does with its cast.
     */
    public abstract void startDungeon(String s, DungeonCodes.Difficulty difficulty, boolean flag, boolean flag1, boolean flag2, ConfirmListener confirmlistener);

    public abstract void startDungeon(String s, DungeonCodes.Difficulty difficulty, boolean flag, boolean flag1, boolean flag2, ResultListener resultlistener);

    public abstract void deployParty(String s, long al[], ConfirmListener confirmlistener);

    public abstract void enterMission(String s, ConfirmListener confirmlistener);

    public abstract void abortMission(String s, ConfirmListener confirmlistener);

    public abstract void requestMissionList(ResultListener resultlistener);

    public abstract void requestPrestigeInfo(ResultListener resultlistener);

    public abstract void requestMissions(List<String> list, ResultListener resultlistener);

    public abstract void claimReward(int i, int j, ConfirmListener confirmlistener);

    public abstract void unlockItems(Set<ConfigReference<ItemConfig>> set);
}
