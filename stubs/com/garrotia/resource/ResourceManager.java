// Stand-in for the engine's ResourceManager (finds the game's resource files under its resource
// folder), written from this project's callers.
package com.garrotia.resource;

import com.google.inject.Inject;

import java.io.File;

/**
 * Resources are plain files under the resource folder; a locale prefix, when set, names a
 * subfolder whose copy of a resource is preferred.
 */
public class ResourceManager
{
    /** Made by the injector where nothing else is bound: resources under "rsrc/". */
    @Inject
    public ResourceManager ()
    {
        this("rsrc/");
    }

    public ResourceManager (String resourceDir)
    {
        initResourceDir(resourceDir);
    }

    /** Sets the folder that resources are found under. */
    public void initResourceDir (String resourceDir)
    {
        _rdir = new File(resourceDir);
    }

    /** Returns the file at the given path under the resource folder. */
    public File getResourceFile (String path)
    {
        if (_localePrefix != null) {
            File local = new File(_rdir, _localePrefix + File.separator + path);
            if (local.exists()) {
                return local;
            }
        }
        return new File(_rdir, path);
    }

    /** Sets the language folder checked first for each resource. */
    public void setLocalePrefix (String prefix)
    {
        _localePrefix = prefix;
    }

    /** Nothing is cached from the files, so a modified file is seen at its next lookup. */
    public void checkForModifications ()
    {
    }

    protected File _rdir;
    protected String _localePrefix;
}
