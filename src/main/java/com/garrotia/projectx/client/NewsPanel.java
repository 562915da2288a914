/*
 * Shows up to three promotion buttons whose images, tooltips and links come from a news properties
 * document fetched over the web. The buttons start disabled. The first wasAdded starts a
 * background invoker, and its loader unit reads the properties and images away from the GUI
 * thread. handleResult then runs through the application's run queue, sets up and enables each
 * button that got an image, and shuts the invoker down. Clicking an enabled button sends its "URL"
 * action back to this panel, which opens the link in a browser.
 */
package com.garrotia.projectx.client;

import com.samskivert.util.Invoker;
import com.samskivert.util.RunQueue;
import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.Image;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.icon.ImageIcon;
import com.garrotia.projectx.Log;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.util.DeploymentConfig;
import com.garrotia.projectx.util.ProjectXContext;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import javax.imageio.ImageIO;

/**
 * The news panel, showing promotion buttons.
 */
public class NewsPanel extends UserInterface 
    implements ActionListener, ProjectXCodes
{
    public NewsPanel (ProjectXContext ctx)
    {
        super(ctx, "ui/uplink/parts/interface_news.dat");
        _ctx = ctx;

        _top = (Button)getComponent("promo_top");
        // Buttons stay disabled until a news image arrives, so a failed or empty load leaves them
        // inert.
        _top.setEnabled(false);
        _top.addListener(this);

        _left = (Button)getComponent("promo_left");
        _left.setEnabled(false);
        _left.addListener(this);

        _right = (Button)getComponent("promo_right");
        _right.setEnabled(false);
        _right.addListener(this);
    }

    @Override
    public void wasAdded ()
    {
        super.wasAdded();
        
        // A non-null invoker means the load has already started, so adding the panel again fetches
        // nothing.
        if (_webInvoker != null) {
            return; // noop
        }

        // create an invoker with which to perform blocking web ops
        _webInvoker = new Invoker("Web Unit", new RunQueue.AsExecutor(_ctx.getApp().getRunQueue()));
        _webInvoker.postUnit(new ImageLoaderUnit("News Reader") {
            @Override
            public void handleResult () {
                // Runs only when invoke returns true; a button whose image is null keeps its
                // disabled state.
                configureButton(_top, _topImage, "top");
                configureButton(_left, _leftImage, "left");
                configureButton(_right, _rightImage, "right");
                _webInvoker.shutdown();
            }
            protected void configureButton (Button btn, BufferedImage image, String key) {
                if (image != null) {
                    btn.setIcon(new ImageIcon(new Image(image)));
                    btn.setTooltipText(_newsProps.getProperty(key + ".tip"));
                    try {
                        // A missing ".url" key passes null to the URL constructor, which throws
                        // MalformedURLException and is caught below.
                        btn.setArgument(new URL(_newsProps.getProperty(key + ".url")));
                        btn.setAction("URL");
                    } catch (MalformedURLException e) {
                        Log.log.warning("Missing news url", e);
                    }
                    btn.setEnabled(true);
                }
            }
        });
        _webInvoker.start();
    }

    /**
     * from ActionListener
     */
    public void actionPerformed (ActionEvent event)
    {
        // Only buttons set up by the loader carry this action, with a URL as their argument.
        if (event.getAction().equals("URL")) {
            _ctx.getApp().browseURL((URL)event.getArgument(), "News Panel");
        }
    }

    /** A Unit that loads up the images and properties. */
    protected class ImageLoaderUnit extends Invoker.Unit
    {
        public ImageLoaderUnit (String name) {
            super(name);
        }
        
        @Override
        public boolean invoke () {
            // The language picks the document: "en" gives news/main.jsp, while "fr" gives
            // news/main_fr.jsp.
            String language = ProjectXPrefs.getLanguage();
            URL newsURL = DeploymentConfig.getContentURL("news/main" + 
                ("en".equals(language) ? "" : "_" + language) + ".jsp");
            if (newsURL == null) {
                // Returning false skips handleResult, so all three buttons stay disabled.
                return false;
            }
            try {
                _newsProps = new Properties();
                _newsProps.load(newsURL.openStream());
                _topImage = readImage("top.image");
                _leftImage = readImage("left.image");
                _rightImage = readImage("right.image");
            
            } catch (IOException ioe) {
                // An IOException partway through leaves the later images null, so only buttons
                // whose images were read before the failure get enabled.
                Log.log.warning("Failed to read news", ioe);
            }

            return true;
        }

        protected BufferedImage readImage (String key)
            throws IOException
        {
            // Each image key holds a content path resolved through DeploymentConfig; an absent key
            // yields null and a disabled button.
            String image = _newsProps.getProperty(key);
            if (image != null) {
                URL url = DeploymentConfig.getContentURL(image);
                return ImageIO.read(url);
            }
            return null;
        }

        /**
         * Written on the invoker thread in invoke and read later by handleResult.
         */
        protected BufferedImage _topImage;
        protected BufferedImage _leftImage;
        protected BufferedImage _rightImage;
        protected Properties _newsProps;
    }

    /** The context. */
    protected ProjectXContext _ctx;

    /** Our promo images. */
    protected Button _top;
    protected Button _left;
    protected Button _right;

    /** Handles web operations. */
    protected Invoker _webInvoker;
}
