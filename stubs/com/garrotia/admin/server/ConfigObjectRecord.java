// Stand-in for the stored settings of one config object, from this project's callers.
package com.garrotia.admin.server;

import com.samskivert.depot.Key;
import com.samskivert.depot.PersistentRecord;
import com.samskivert.depot.annotation.Id;
import com.samskivert.depot.expression.ColumnExp;

public class ConfigObjectRecord extends PersistentRecord
{
    public static final Class<ConfigObjectRecord> _R = ConfigObjectRecord.class;
    public static final ColumnExp<String> OBJECT_KEY = colexp(_R, "objectKey");

    /** The config object's key. */
    @Id public String objectKey;

    /** The object's settings, by field name, in serialized form. */
    public byte[] data;

    public static Key<ConfigObjectRecord> getKey (String objectKey)
    {
        return newKey(_R, objectKey);
    }

    static { registerKeyFields(OBJECT_KEY); }
}
