package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;
import com.garrotia.opengl.gui.event.TextEvent;
import com.garrotia.opengl.gui.text.d;
import com.garrotia.opengl.gui.text.LengthLimitedDocument;

// Stand-in for the GUI toolkit's EditableTextComponent, written from this project's callers: its
// text lives in a document, and every change of it fires a TextEvent to the listeners.
public class EditableTextComponent extends TextComponent
{
    public EditableTextComponent (AlContext ctx)
    {
        super(ctx);
        setDocument(new d());
    }

    /** The document, as the type the caller takes it for. */
    @SuppressWarnings("unchecked")
    public <D extends d> D getDocument ()
    {
        return (D)_document;
    }

    public void setDocument (d document)
    {
        if (_document != null) {
            _document.removeListener(_docListener);
        }
        String text = (_document == null) ? "" : _document.getText();
        _document = document;
        _document.addListener(_docListener);
        if (!text.equals(_document.getText())) {
            _document.setText(text);
        }
    }

    /** Limits the text to the given number of characters. */
    public void setMaxLength (int maxLength)
    {
        setDocument(new LengthLimitedDocument(maxLength));
    }

    @Override
    public String getText ()
    {
        return _document.getText();
    }

    /** The text as shown on screen (a password field masks it). */
    protected String getDisplayText ()
    {
        return getText();
    }

    @Override
    public void setText (String text)
    {
        _document.setText(text);
    }

    /** The text as a number where it is one, else null. */
    public Object getValue ()
    {
        try {
            return Integer.valueOf(getText().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public void setPlaceholder (String placeholder)
    {
        _placeholder = placeholder;
    }

    private d _document;
    private String _placeholder;
    private d.a_2 _docListener = new d.a_2() {
        public void textInserted (d document, int offset, int length) {
            dispatchEvent(new TextEvent(EditableTextComponent.this, System.currentTimeMillis()));
        }
        public void textRemoved (d document, int offset, int length) {
            dispatchEvent(new TextEvent(EditableTextComponent.this, System.currentTimeMillis()));
        }
    };
}
