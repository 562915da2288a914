package com.garrotia.opengl.gui.event;

// Stand-in for the GUI toolkit's MouseEvent, written from this project's callers: where the
// mouse was and which button, handed to mouse listeners by type.
public class MouseEvent extends InputEvent
{
    public static final int MOUSE_PRESSED = 0, MOUSE_RELEASED = 1, MOUSE_CLICKED = 2,
        MOUSE_ENTERED = 3, MOUSE_EXITED = 4, MOUSE_MOVED = 5, MOUSE_DRAGGED = 6;
    public static final int BUTTON1 = 0, BUTTON2 = 1, BUTTON3 = 2;

    public MouseEvent (Object source, long when, int modifiers, int type, int x, int y, int button)
    {
        super(source, when, modifiers);
        _type = type;
        _x = x;
        _y = y;
        _button = button;
    }

    public int getType ()
    {
        return _type;
    }

    public int getX ()
    {
        return _x;
    }

    public int getY ()
    {
        return _y;
    }

    public int getButton ()
    {
        return _button;
    }

    @Override
    public void dispatch (EventListener listener)
    {
        if (listener instanceof MouseListener) {
            MouseListener ml = (MouseListener)listener;
            switch (_type) {
            case MOUSE_PRESSED: ml.mousePressed(this); break;
            case MOUSE_RELEASED: ml.mouseReleased(this); break;
            case MOUSE_CLICKED: ml.mouseClicked(this); break;
            case MOUSE_ENTERED: ml.mouseEntered(this); break;
            case MOUSE_EXITED: ml.mouseExited(this); break;
            }
        }
        // In this stub, moves and drags reach only MouseAdapter subclasses, because it has no
        // motion listener type that other listeners could implement.
        if (listener instanceof MouseAdapter) {
            if (_type == MOUSE_MOVED) {
                ((MouseAdapter)listener).mouseMoved(this);
            } else if (_type == MOUSE_DRAGGED) {
                ((MouseAdapter)listener).mouseDragged(this);
            }
        }
    }

    private int _type, _x, _y, _button;
}
