// Stand-in for the engine's ExportFileUtil, written from this project's callers: reads an
// exported object from a file.
package com.garrotia.export.util;

import com.garrotia.export.BinaryImporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ExportFileUtil
{
    public static <T> T readObject (File file, Class<T> clazz)
        throws IOException
    {
        BinaryImporter in = new BinaryImporter(new FileInputStream(file));
        try {
            return clazz.cast(in.readObject());
        } finally {
            in.close();
        }
    }
}
