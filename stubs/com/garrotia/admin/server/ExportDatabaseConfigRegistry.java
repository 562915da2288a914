// Stand-in for the config registry that keeps config objects' settings in the database,
// written from this project's callers: settings are loaded when an object registers, and saved
// on the main invoker whenever one of its fields changes.
package com.garrotia.admin.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import com.samskivert.depot.DepotRepository;
import com.samskivert.depot.PersistenceContext;
import com.samskivert.depot.PersistentRecord;
import com.samskivert.util.Invoker;

import com.garrotia.presents.annotation.MainInvoker;
import com.garrotia.presents.dobj.AttributeChangeListener;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.dobj.DObject;

@Singleton
public class ExportDatabaseConfigRegistry extends ConfigRegistry
{
    @Inject public ExportDatabaseConfigRegistry (PersistenceContext ctx)
    {
        _repo = new ConfigRepository(ctx);
    }

    /** Keeps the config object records. */
    protected static class ConfigRepository extends DepotRepository
    {
        public ConfigRepository (PersistenceContext ctx)
        {
            super(ctx);
        }

        public void save (ConfigObjectRecord rec)
        {
            store(rec);
        }

        @Override
        protected void getManagedRecords (Set<Class<? extends PersistentRecord>> classes)
        {
            classes.add(ConfigObjectRecord.class);
        }
    }

    @Override
    protected void loadObject (final String key, final DObject object)
    {
        ConfigObjectRecord rec = _repo.load(ConfigObjectRecord.getKey(key));
        if (rec != null) {
            try {
                @SuppressWarnings("unchecked") Map<String, Object> values = (Map<String, Object>)
                    new ObjectInputStream(new ByteArrayInputStream(rec.data)).readObject();
                for (Map.Entry<String, Object> entry : values.entrySet()) {
                    object.setAttribute(entry.getKey(), entry.getValue());
                }
            } catch (Exception e) {
                System.err.println("Failed to load config object " + key + ": " + e);
            }
        }
        object.addListener(new AttributeChangeListener() {
            public void attributeChanged (AttributeChangedEvent event) {
                saveObject(key, object);
            }
        });
    }

    protected void saveObject (String key, DObject object)
    {
        final ConfigObjectRecord rec = new ConfigObjectRecord();
        rec.objectKey = key;
        try {
            Map<String, Object> values = new HashMap<String, Object>();
            for (Field field : object.getClass().getFields()) {
                int mods = field.getModifiers();
                if (!Modifier.isStatic(mods) && !Modifier.isTransient(mods)) {
                    values.put(field.getName(), field.get(object));
                }
            }
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            ObjectOutputStream oout = new ObjectOutputStream(bout);
            oout.writeObject(values);
            oout.close();
            rec.data = bout.toByteArray();
        } catch (Exception e) {
            System.err.println("Failed to save config object " + key + ": " + e);
            return;
        }
        _invoker.postUnit(new Invoker.Unit("saveConfigObject") {
            @Override public boolean invoke () {
                _repo.save(rec);
                return false;
            }
        });
    }

    protected ConfigRepository _repo;

    @Inject @MainInvoker protected Invoker _invoker;
}
