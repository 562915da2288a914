// Stand-in for the engine's ColorPository (the repository of colour classes and their colours),
// written from this project's callers.
package com.garrotia.media.image;

import com.garrotia.resource.ResourceManager;
import com.google.inject.Inject;
import com.google.inject.ProvidedBy;
import com.google.inject.Provider;
import com.samskivert.util.Logger;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Loaded from a serialized file under the resource folder; empty when that file is missing. A
 * colour print is the class id shifted left 8 bits or'd with the colour id. Where nothing else is
 * bound, the injector loads it with the injected resource manager.
 */
@ProvidedBy(ColorPository.Loader.class)
public class ColorPository implements Serializable
{
    /** Loads the repository for the injector. */
    public static class Loader implements Provider<ColorPository>
    {
        @Inject protected ResourceManager _rsrcmgr;

        public ColorPository get ()
        {
            return loadColorPository(_rsrcmgr);
        }
    }

    /** A colour class (e.g. "player"): its root colour, range and colours by id. */
    public static class ClassRecord implements Serializable
    {
        public int classId;
        public String name;
        public Color source = Color.WHITE;
        public float[] range = { 1f, 1f, 1f };
        public Map<Integer, ColorRecord> colors = new HashMap<Integer, ColorRecord>();
    }

    /** One colour of a class. */
    public static class ColorRecord implements Serializable
    {
        public ClassRecord cclass;
        public int colorId;
        public String name;
        public float[] offsets = new float[3];
        public boolean starter;

        public int getColorPrint ()
        {
            return (cclass.classId << 8) | colorId;
        }

        public Colorization getColorization ()
        {
            return new Colorization(getColorPrint(), cclass.source, cclass.range, offsets);
        }
    }

    /** The path of the repository file under the resource folder. */
    public static final String CONFIG_PATH = "config/media/colordefs.dat";

    /** Loads the repository with the given resource manager. */
    public static ColorPository loadColorPository (ResourceManager rsrcmgr)
    {
        File file = rsrcmgr.getResourceFile(CONFIG_PATH);
        if (!file.exists()) {
            return new ColorPository();
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (ColorPository)in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            log.warning("Failed to load color repository.", "file", file, e);
            return new ColorPository();
        }
    }

    /** Returns the record of the named class, or null. */
    public ClassRecord getClassRecord (String className)
    {
        return _classes.get(className);
    }

    /** Returns the colourization of a colour print, or null if unknown. */
    public Colorization getColorization (int colorPrint)
    {
        for (ClassRecord crec : _classes.values()) {
            if (crec.classId == (colorPrint >> 8)) {
                ColorRecord color = crec.colors.get(colorPrint & 0xFF);
                return (color == null) ? null : color.getColorization();
            }
        }
        return null;
    }

    /** Returns the colourizations of a colour print: the one known, or none. */
    public Colorization[] getColorizations (int colorPrint)
    {
        Colorization zation = getColorization(colorPrint);
        return (zation == null) ? new Colorization[0] : new Colorization[] { zation };
    }

    /** Returns the colourization of a colour of the named class, or null if unknown. */
    public Colorization getColorization (String className, int colorId)
    {
        ClassRecord crec = getClassRecord(className);
        ColorRecord color = (crec == null) ? null : crec.colors.get(colorId);
        return (color == null) ? null : color.getColorization();
    }

    /** Returns a randomly chosen starter colour of the named class, or null if it has none. */
    public ColorRecord getRandomStartingColor (String className)
    {
        ClassRecord crec = getClassRecord(className);
        List<ColorRecord> starters = new ArrayList<ColorRecord>();
        if (crec != null) {
            for (ColorRecord color : crec.colors.values()) {
                if (color.starter) {
                    starters.add(color);
                }
            }
        }
        return starters.isEmpty() ? null :
            starters.get(ThreadLocalRandom.current().nextInt(starters.size()));
    }

    /** Short name of {@link #getColorization(int)}. */
    public Colorization aU (int colorPrint)
    {
        return getColorization(colorPrint);
    }

    protected Map<String, ClassRecord> _classes = new HashMap<String, ClassRecord>();

    protected static final Logger log = Logger.getLogger(ColorPository.class);
}
