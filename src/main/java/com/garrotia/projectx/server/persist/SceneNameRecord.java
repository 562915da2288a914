package com.garrotia.projectx.server.persist;

import com.samskivert.depot.Key;
import com.samskivert.depot.PersistentRecord;
import com.samskivert.depot.annotation.Column;
import com.samskivert.depot.annotation.Id;
import com.samskivert.depot.expression.ColumnExp;

/**
 * A stored scene: its id, its (qualified) name and its exported model.
 */
public class SceneNameRecord extends PersistentRecord
{
    // AUTO-GENERATED: FIELDS START
    public static final Class<SceneNameRecord> _R = SceneNameRecord.class;
    /**
     * Only sceneId and name have column expressions; data is read only through whole loaded
     * records.
     */
    public static final ColumnExp<Integer> SCENE_ID = colexp(_R, "sceneId");
    public static final ColumnExp<String> NAME = colexp(_R, "name");
    // AUTO-GENERATED: FIELDS END

    /** The schema version associated with this record. */
    public static final int SCHEMA_VERSION = 1;

    /** The scene's id. */
    @Id public int sceneId;

    /** The scene's name. */
    public String name;

    /** The exported scene model. */
    @Column(nullable=true)
    public byte[] data;

    // AUTO-GENERATED: METHODS START
    public static Key<SceneNameRecord> getKey (int sceneId)
    {
        // The id has no generated value, so the id given on insert is the one stored and looked
        // up.
        return newKey(_R, sceneId);
    }
    // AUTO-GENERATED: METHODS END

    static { registerKeyFields(SCENE_ID); }
}
