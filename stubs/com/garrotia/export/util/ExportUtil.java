// Stand-in for the engine's ExportUtil, written from this project's callers: objects to bytes
// and back through the binary exporter.
package com.garrotia.export.util;

import com.garrotia.export.BinaryExporter;
import com.garrotia.export.BinaryImporter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ExportUtil
{
    public static byte[] toBytes (Object object)
        throws IOException
    {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        BinaryExporter out = new BinaryExporter(bout);
        out.writeObject(object);
        out.close();
        return bout.toByteArray();
    }

    public static Object fromBytes (byte[] bytes)
        throws IOException
    {
        BinaryImporter in = new BinaryImporter(new ByteArrayInputStream(bytes));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }
}
