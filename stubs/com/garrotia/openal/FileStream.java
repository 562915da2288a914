// Stand-in for the engine's FileStream (a sound stream read from a file); reads and plays nothing,
// written from this project's callers.
package com.garrotia.openal;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.lwjgl.openal.AL10;

public class FileStream extends Stream
{
    public FileStream (SoundManager soundmgr, File file, boolean loop)
        throws IOException
    {
        super(soundmgr);
        if (!file.exists()) {
            dispose();
            throw new FileNotFoundException(file.toString());
        }
        _file = file;
        _loop = loop;
    }

    @Override
    protected int b (ByteBuffer buf)
    {
        return 0;
    }

    @Override
    protected int getFormat ()
    {
        return AL10.AL_FORMAT_STEREO16;
    }

    @Override
    protected int getFrequency ()
    {
        return 44100;
    }

    protected File _file;
    protected boolean _loop;
}
