package com.garrotia.projectx.server.persist;

import java.util.List;
import java.util.Set;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.samskivert.depot.DepotRepository;
import com.samskivert.depot.PersistenceContext;
import com.samskivert.depot.PersistentRecord;

import com.garrotia.export.util.ExportUtil;
import com.garrotia.whirled.data.SceneModel;
import com.garrotia.whirled.server.persist.SceneRepository;
import com.garrotia.whirled.util.NoSuchSceneException;
import com.garrotia.whirled.util.UpdateList;

/**
 * Loads the game's scenes and their names from the database.
 */
@Singleton
public class ProjectXSceneRepository extends DepotRepository
    implements SceneRepository
{
    @Inject public ProjectXSceneRepository (PersistenceContext ctx)
    {
        super(ctx);
    }

    /**
     * Loads the ids and names of all stored scenes.
     */
    public List<SceneNameRecord> loadSceneNames ()
    {
        // Selects whole records, so each scene's exported data is loaded along with its name.
        return from(SceneNameRecord.class).select();
    }

    // from interface SceneRepository
    public SceneModel loadSceneModel (int sceneId)
        throws NoSuchSceneException
    {
        SceneNameRecord rec = load(SceneNameRecord.getKey(sceneId));
        // A missing row and a row with no exported data both count as no such scene.
        if (rec == null || rec.data == null) {
            throw new NoSuchSceneException(sceneId);
        }
        try {
            // Any import failure, including data that is not a SceneModel, is rethrown unchecked
            // with the scene id rather than as NoSuchSceneException.
            return (SceneModel)ExportUtil.fromBytes(rec.data);
        } catch (Exception e) {
            throw new RuntimeException("Failed to import scene " + sceneId, e);
        }
    }

    // from interface SceneRepository
    public UpdateList loadUpdates (int sceneId)
    {
        // scenes are stored whole, so there are never any pending updates
        return new UpdateList();
    }

    // from interface SceneRepository
    public Object loadExtras (int sceneId, SceneModel model)
    {
        // No extras are stored with scenes, so every scene gets null.
        return null;
    }

    @Override
    protected void getManagedRecords (Set<Class<? extends PersistentRecord>> classes)
    {
        classes.add(SceneNameRecord.class);
    }
}
