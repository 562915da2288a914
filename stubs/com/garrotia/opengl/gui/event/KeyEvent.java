package com.garrotia.opengl.gui.event;

// Stand-in for the GUI toolkit's KeyEvent, written from this project's callers: the key, whether
// it repeats, handed to key listeners by type.
public class KeyEvent extends InputEvent
{
    public static final int KEY_PRESSED = 0, KEY_RELEASED = 1;

    public KeyEvent (Object source, long when, int modifiers, int type, char keyChar,
                     int keyCode, boolean repeat)
    {
        super(source, when, modifiers);
        _type = type;
        _keyChar = keyChar;
        _keyCode = keyCode;
        _repeat = repeat;
    }

    public int getType ()
    {
        return _type;
    }

    public char getKeyChar ()
    {
        return _keyChar;
    }

    public int getKeyCode ()
    {
        return _keyCode;
    }

    public boolean isRepeat ()
    {
        return _repeat;
    }

    @Override
    public void dispatch (EventListener listener)
    {
        if (listener instanceof KeyListener) {
            if (_type == KEY_PRESSED) {
                ((KeyListener)listener).keyPressed(this);
            } else {
                ((KeyListener)listener).keyReleased(this);
            }
        }
    }

    private int _type;
    private char _keyChar;
    private int _keyCode;
    private boolean _repeat;
}
