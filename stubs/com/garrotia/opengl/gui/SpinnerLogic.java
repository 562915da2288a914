package com.garrotia.opengl.gui;

import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;

// Stand-in for the GUI toolkit's SpinnerLogic, written from this project's callers: it joins a
// text component and two buttons to a number model; the buttons step the value, and the text
// shows it.
public class SpinnerLogic
    implements ActionListener, ChangeListener
{
    public SpinnerLogic (Component text, Component next, Component prev, SpinnerNumberModel model)
    {
        _text = text;
        _next = next;
        _prev = prev;
        _model = model;
        next.addListener(this);
        prev.addListener(this);
        model.addChangeListener(this);
        stateChanged(null);
    }

    public SpinnerNumberModel getModel ()
    {
        return _model;
    }

    public Object getValue ()
    {
        return _model.getValue();
    }

    public void setEnabled (boolean enabled)
    {
        _text.setEnabled(enabled);
        _next.setEnabled(enabled && _model.getNextValue() != null);
        _prev.setEnabled(enabled && _model.getPreviousValue() != null);
    }

    // from ActionListener: a step button was clicked
    public void actionPerformed (ActionEvent event)
    {
        Object value = (event.getSource() == _next) ? _model.getNextValue() : _model.getPreviousValue();
        if (value != null) {
            _model.setValue(value);
        }
    }

    // from ChangeListener: the model's value changed
    public void stateChanged (ChangeEvent event)
    {
        if (_text instanceof TextComponent) {
            ((TextComponent)_text).setText(String.valueOf(_model.getValue()));
        }
        setEnabled(_text.isEnabled());
    }

    private Component _text, _next, _prev;
    private SpinnerNumberModel _model;
}
