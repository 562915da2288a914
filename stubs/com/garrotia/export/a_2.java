// Stand-in for the engine's BinaryExporter under its short name, written from this project's
// callers.
package com.garrotia.export;

import java.io.IOException;
import java.io.OutputStream;

public class a_2 extends BinaryExporter
{
    public a_2 (OutputStream out)
        throws IOException
    {
        super(out);
    }
}
