// Stand-in for the framework's resource helper, written from this project's callers.
package com.garrotia.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import com.samskivert.util.Logger;

public class ResourceUtil
{
    /** The non-blank lines of a classpath resource, trimmed; none if it is missing. */
    public static String[] loadStrings (String path)
    {
        List<String> lines = new ArrayList<String>();
        InputStream in = ResourceUtil.class.getClassLoader().getResourceAsStream(path);
        if (in == null) {
            Logger.getLogger(ResourceUtil.class).warning("Missing resource", "path", path);
            return new String[0];
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() > 0) {
                    lines.add(line.trim());
                }
            }
        } catch (IOException ioe) {
            Logger.getLogger(ResourceUtil.class).warning("Failed to read resource", "path", path, ioe);
        }
        return lines.toArray(new String[lines.size()]);
    }
}
