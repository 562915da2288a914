package com.garrotia.projectx.mission.data;

import com.garrotia.config.ConfigReference;
import com.garrotia.presents.client.D;
import com.garrotia.presents.client.F;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.data.InvocationMarshaller;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.mission.client.MissionService;

import java.util.List;
import java.util.Set;

/**
 * Provides mission-related services.
 */
public class MissionMarshaller extends InvocationMarshaller<ClientObject>
    implements MissionService
{
    /** The method id used to dispatch {@link #completeWithIds} requests. */
    private static final int COMPLETE_WITH_IDS = 1;

    // from interface MissionService
    public final void completeWithIds (String arg1, long[] arg2, D arg3)
    {
        // Wraps the caller's listener so the server's confirm or failure reaches it.
        InvocationMarshaller.ConfirmMarshaller listener3 = new InvocationMarshaller.ConfirmMarshaller();
        listener3.listener = arg3;
        // The code COMPLETE_WITH_IDS selects the server method; these numbers must match the
        // receiving side.
        sendRequest(COMPLETE_WITH_IDS, new Object[] {
            arg1, arg2, listener3
        });
    }

    /** The method id used to dispatch {@link #startMission} requests. */
    private static final int START_MISSION = 2;

    // from interface MissionService
    public final void startMission (String arg1, DungeonCodes.Difficulty arg2, boolean arg3, boolean arg4, boolean arg5, D arg6)
    {
        InvocationMarshaller.ConfirmMarshaller listener6 = new InvocationMarshaller.ConfirmMarshaller();
        listener6.listener = arg6;
        // Primitive flags are boxed because the arguments travel as an Object array.
        sendRequest(START_MISSION, new Object[] {
            arg1, arg2, Boolean.valueOf(arg3), Boolean.valueOf(arg4), Boolean.valueOf(arg5), listener6
        });
    }

    /** The method id used to dispatch {@link #abandonMission} requests. */
    private static final int ABANDON_MISSION = 3;

    // from interface MissionService
    public final void abandonMission (String arg1, D arg2)
    {
        InvocationMarshaller.ConfirmMarshaller listener2 = new InvocationMarshaller.ConfirmMarshaller();
        listener2.listener = arg2;
        sendRequest(ABANDON_MISSION, new Object[] {
            arg1, listener2
        });
    }

    /** The method id used to dispatch {@link #fetchStatus} requests. */
    private static final int FETCH_STATUS = 4;

    // from interface MissionService
    public final void fetchStatus (F arg1)
    {
        // Result requests use a ResultMarshaller, which carries a returned value back to the
        // listener.
        InvocationMarshaller.ResultMarshaller listener1 = new InvocationMarshaller.ResultMarshaller();
        listener1.listener = arg1;
        sendRequest(FETCH_STATUS, new Object[] {
            listener1
        });
    }

    /** The method id used to dispatch {@link #fetchPrestigeInfo} requests. */
    private static final int FETCH_PRESTIGE_INFO = 5;

    // from interface MissionService
    public final void fetchPrestigeInfo (F arg1)
    {
        InvocationMarshaller.ResultMarshaller listener1 = new InvocationMarshaller.ResultMarshaller();
        listener1.listener = arg1;
        sendRequest(FETCH_PRESTIGE_INFO, new Object[] {
            listener1
        });
    }

    /** The method id used to dispatch {@link #lookupMissions} requests. */
    private static final int LOOKUP_MISSIONS = 6;

    // from interface MissionService
    public final void lookupMissions (List<String> arg1, F arg2)
    {
        InvocationMarshaller.ResultMarshaller listener2 = new InvocationMarshaller.ResultMarshaller();
        listener2.listener = arg2;
        // The list goes out as given; a null list is sent as null.
        sendRequest(LOOKUP_MISSIONS, new Object[] {
            arg1, listener2
        });
    }

    /** The method id used to dispatch {@link #enterMission} requests. */
    private static final int ENTER_MISSION = 7;

    // from interface MissionService
    public final void enterMission (String arg1, DungeonCodes.Difficulty arg2, boolean arg3, boolean arg4, boolean arg5, F arg6)
    {
        InvocationMarshaller.ResultMarshaller listener6 = new InvocationMarshaller.ResultMarshaller();
        listener6.listener = arg6;
        // Same arguments as startMission, but the reply carries a result instead of a bare
        // confirm.
        sendRequest(ENTER_MISSION, new Object[] {
            arg1, arg2, Boolean.valueOf(arg3), Boolean.valueOf(arg4), Boolean.valueOf(arg5), listener6
        });
    }

    /** The method id used to dispatch {@link #setRewards} requests. */
    private static final int SET_REWARDS = 8;

    // from interface MissionService
    public final void setRewards (Set<ConfigReference<ItemConfig>> arg1)
    {
        // No listener is sent, so the caller gets no reply or failure notice.
        sendRequest(SET_REWARDS, new Object[] {
            arg1
        });
    }

    /** The method id used to dispatch {@link #claimMission} requests. */
    private static final int CLAIM_MISSION = 9;

    // from interface MissionService
    public final void claimMission (String arg1, D arg2)
    {
        InvocationMarshaller.ConfirmMarshaller listener2 = new InvocationMarshaller.ConfirmMarshaller();
        listener2.listener = arg2;
        sendRequest(CLAIM_MISSION, new Object[] {
            arg1, listener2
        });
    }

    /** The method id used to dispatch {@link #setRank} requests. */
    private static final int SET_RANK = 10;

    // from interface MissionService
    public final void setRank (int arg1, int arg2, D arg3)
    {
        InvocationMarshaller.ConfirmMarshaller listener3 = new InvocationMarshaller.ConfirmMarshaller();
        listener3.listener = arg3;
        // Rank and subrank are boxed as Integers in that order.
        sendRequest(SET_RANK, new Object[] {
            Integer.valueOf(arg1), Integer.valueOf(arg2), listener3
        });
    }

    /** The method id used to dispatch {@link #startDungeon} requests that report no result. */
    public static final int START_DUNGEON = 11;

    // from interface MissionService
    public final void startDungeon (String arg1, DungeonCodes.Difficulty arg2, boolean arg3,
        boolean arg4, boolean arg5, ConfirmListener arg6)
    {
        ConfirmMarshaller listener6 = new ConfirmMarshaller();
        listener6.listener = arg6;
        sendRequest(START_DUNGEON, new Object[] { arg1, arg2, Boolean.valueOf(arg3),
            Boolean.valueOf(arg4), Boolean.valueOf(arg5), listener6 });
    }

    /** The method id used to dispatch {@link #startDungeon} requests that report a result. */
    public static final int START_DUNGEON_RESULT = 12;

    // from interface MissionService
    public final void startDungeon (String arg1, DungeonCodes.Difficulty arg2, boolean arg3,
        boolean arg4, boolean arg5, ResultListener arg6)
    {
        ResultMarshaller listener6 = new ResultMarshaller();
        listener6.listener = arg6;
        sendRequest(START_DUNGEON_RESULT, new Object[] { arg1, arg2, Boolean.valueOf(arg3),
            Boolean.valueOf(arg4), Boolean.valueOf(arg5), listener6 });
    }

    /** The method id used to dispatch {@link #deployParty} requests. */
    public static final int DEPLOY_PARTY = 13;

    // from interface MissionService
    public final void deployParty (String arg1, long[] arg2, ConfirmListener arg3)
    {
        ConfirmMarshaller listener3 = new ConfirmMarshaller();
        listener3.listener = arg3;
        sendRequest(DEPLOY_PARTY, new Object[] { arg1, arg2, listener3 });
    }

    /** The method id used to dispatch {@link #enterMission} requests that report no result. */
    public static final int ENTER_MISSION_CONFIRM = 14;

    // from interface MissionService
    public final void enterMission (String arg1, ConfirmListener arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.listener = arg2;
        sendRequest(ENTER_MISSION_CONFIRM, new Object[] { arg1, listener2 });
    }

    /** The method id used to dispatch {@link #abortMission} requests. */
    public static final int ABORT_MISSION = 15;

    // from interface MissionService
    public final void abortMission (String arg1, ConfirmListener arg2)
    {
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.listener = arg2;
        sendRequest(ABORT_MISSION, new Object[] { arg1, listener2 });
    }

    /** The method id used to dispatch {@link #requestMissionList} requests. */
    public static final int REQUEST_MISSION_LIST = 16;

    // from interface MissionService
    public final void requestMissionList (ResultListener arg1)
    {
        ResultMarshaller listener1 = new ResultMarshaller();
        listener1.listener = arg1;
        sendRequest(REQUEST_MISSION_LIST, new Object[] { listener1 });
    }

    /** The method id used to dispatch {@link #requestPrestigeInfo} requests. */
    public static final int REQUEST_PRESTIGE_INFO = 17;

    // from interface MissionService
    public final void requestPrestigeInfo (ResultListener arg1)
    {
        ResultMarshaller listener1 = new ResultMarshaller();
        listener1.listener = arg1;
        sendRequest(REQUEST_PRESTIGE_INFO, new Object[] { listener1 });
    }

    /** The method id used to dispatch {@link #requestMissions} requests. */
    public static final int REQUEST_MISSIONS = 18;

    // from interface MissionService
    public final void requestMissions (List<String> arg1, ResultListener arg2)
    {
        ResultMarshaller listener2 = new ResultMarshaller();
        listener2.listener = arg2;
        sendRequest(REQUEST_MISSIONS, new Object[] { arg1, listener2 });
    }

    /** The method id used to dispatch {@link #claimReward} requests. */
    public static final int CLAIM_REWARD = 19;

    // from interface MissionService
    public final void claimReward (int arg1, int arg2, ConfirmListener arg3)
    {
        ConfirmMarshaller listener3 = new ConfirmMarshaller();
        listener3.listener = arg3;
        sendRequest(CLAIM_REWARD, new Object[] {
            Integer.valueOf(arg1), Integer.valueOf(arg2), listener3 });
    }

    /** The method id used to dispatch {@link #unlockItems} requests. */
    public static final int UNLOCK_ITEMS = 20;

    // from interface MissionService
    public final void unlockItems (Set<ConfigReference<ItemConfig>> arg1)
    {
        sendRequest(UNLOCK_ITEMS, new Object[] { arg1 });
    }
}
