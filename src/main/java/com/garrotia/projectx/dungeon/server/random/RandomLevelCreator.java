package com.garrotia.projectx.dungeon.server.random;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.samskivert.util.Invoker;
import com.samskivert.util.ResultListener;
import com.samskivert.util.RunQueue;

import com.garrotia.config.ConfigManager;
import com.garrotia.presents.server.PresentsDObjectMgr;
import com.garrotia.resource.ResourceManager;
import com.garrotia.tudey.data.TudeySceneModel;

/**
 * Assembles random levels from prefabs, on its own thread (units posted to it report their
 * results on the event thread). The prefabs are read from the scenes under the prefabs
 * resource directory on first use.
 */
@Singleton
public class RandomLevelCreator extends Invoker
{
    @Inject public RandomLevelCreator (PresentsDObjectMgr omgr)
    {
        // The cast makes units report their results on the object manager's event thread.
        super("RandomLevelCreator", (RunQueue)omgr);
        // The thread starts here, so units may be posted as soon as the singleton exists.
        start();
    }

    /**
     * Reports the sets of prefabs to the listener, on the event thread.
     */
    public void getPrefabInfo (final ResultListener<Prefabs.GlobalInfo> rl)
    {
        postUnit(new Unit("getPrefabInfo") {
            @Override public boolean invoke () {
                try {
                    // Runs on this invoker's thread, so the slow first read of the prefabs stays
                    // off the event thread.
                    _info = getInfo();
                } catch (Exception e) {
                    // Any failure is caught and sent to the listener, not thrown out of the unit.
                    _error = e;
                }
                // Returning true makes the invoker call handleResult on the event thread.
                return true;
            }
            @Override public void handleResult () {
                if (_error != null) {
                    rl.requestFailed(_error);
                } else {
                    rl.requestCompleted(_info);
                }
            }
            // These belong to the unit and hide the creator's fields of the same names. They carry
            // the outcome from invoke to handleResult.
            protected Prefabs.GlobalInfo _info;
            protected Exception _error;
        });
    }

    /**
     * Assembles a level with the given settings for a party at the given depth. Must be called
     * on this invoker's thread.
     */
    public TudeySceneModel create (RandomLevelData data, int depth)
        throws Exception
    {
        String name = data.get(RandomLevelData.fabset);
        Prefabs.Fabset fabset = getInfo().fabsets.get(name);
        // A set with no prefabs at all is refused just like an unknown set name.
        if (fabset == null || !fabset.allFabs().iterator().hasNext()) {
            throw new Exception("No prefabs for random level [fabset=" + name +
                ", level=" + data.get(RandomLevelData.name) + ", depth=" + depth + "]");
        }
        throw new Exception("Random level scenes cannot be assembled by the engine stand-in " +
            "[level=" + data.get(RandomLevelData.name) + "]");
    }

    /**
     * Returns the prefab sets, reading them if need be.
     */
    protected synchronized Prefabs.GlobalInfo getInfo ()
    {
        // Synchronized so that callers on different threads read the prefabs only once. The result
        // is kept from then on, so later changes to the files are not seen.
        if (_info == null) {
            // The read returns an empty map when the directory is missing, so the field is never
            // null after this.
            _info = Prefabs.read(_rsrcmgr.getResourceFile("prefabs"), _cfgmgr);
        }
        return _info;
    }

    /** The prefab sets, once read. */
    protected Prefabs.GlobalInfo _info;

    @Inject protected ResourceManager _rsrcmgr;
    @Inject protected ConfigManager _cfgmgr;
}
