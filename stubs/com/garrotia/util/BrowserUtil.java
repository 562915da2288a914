// Stand-in for the framework's browser launcher, written from this project's callers: opens the
// URL in the desktop's browser; a failure goes to the listener.
package com.garrotia.util;

import java.awt.Desktop;
import java.net.URL;

import com.samskivert.util.ResultListener;

public class BrowserUtil
{
    public static void browseURL (URL url, ResultListener<Void> listener)
    {
        try {
            Desktop.getDesktop().browse(url.toURI());
            listener.requestCompleted(null);
        } catch (Exception e) {
            listener.requestFailed(e);
        }
    }
}
