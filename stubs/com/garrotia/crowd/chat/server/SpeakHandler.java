// Stand-in for the standard speak provider of an object, written from this project's callers:
// speech the validator allows is delivered to the object's listeners.
package com.garrotia.crowd.chat.server;

import com.garrotia.crowd.data.BodyObject;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.dobj.DObject;

public class SpeakHandler implements SpeakProvider
{
    /** Decides who may speak on an object. */
    public interface SpeakerValidator
    {
        boolean isValidSpeaker (DObject speakobj, ClientObject speaker, byte mode);
    }

    public SpeakHandler (DObject speakObj, SpeakerValidator validator)
    {
        _speakObj = speakObj;
        _validator = validator;
    }

    public void speak (ClientObject caller, String message, byte mode)
    {
        if (_validator != null && !_validator.isValidSpeaker(_speakObj, caller, mode)) {
            System.err.println("Refusing invalid speak request [caller=" + caller.who() +
                ", speakObj=" + _speakObj.which() + "].");
            return;
        }
        SpeakUtil.sendSpeak(_speakObj, ((BodyObject)caller).getVisibleName(), null, message,
            mode);
    }

    protected DObject _speakObj;
    protected SpeakerValidator _validator;
}
