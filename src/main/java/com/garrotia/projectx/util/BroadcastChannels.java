package com.garrotia.projectx.util;

import com.google.common.collect.ImmutableList;
import com.garrotia.billing.data.BillingInfo;

import java.net.URL;
import java.util.Arrays;
import java.util.List;

/**
 * The channel, regions and languages this deployment serves, and what it offers on them, read
 * from its deployment settings.
 */
public final class BroadcastChannels extends DeploymentConfig
{
    /** Returns the distribution channel of this deployment ("channel"). */
    public static String getChannel ()
    {
        // When "channel" is absent this returns "default"; isReady tests for absence instead.
        return DeploymentConfig._config.getValue("channel", "default");
    }

    /** Returns the regions whose players this deployment serves ("regions"). */
    public static List<String> getRegions ()
    {
        // The copy is immutable. The default is the one region "us", so isMultiRegion is false
        // unless two or more regions are set.
        return ImmutableList.copyOf(
            DeploymentConfig._config.getValue("regions", new String[] { "us" }));
    }

    /** Returns whether players of several regions are served. */
    public static boolean isMultiRegion ()
    {
        return getRegions().size() > 1;
    }

    /** Returns the language used when none is chosen. */
    public static String defaultLanguage ()
    {
        return DeploymentConfig.getDefaultLocale();
    }

    /** Returns the languages the deployment supports. */
    public static List<String> languages ()
    {
        return Arrays.asList(DeploymentConfig.getSupportedLocales());
    }

    /** Returns whether players meet on shared servers. */
    public static boolean isMultiplayer ()
    {
        // On by default; see FeatureFlags.
        return FeatureFlags.isMultiplayer();
    }

    /** Returns whether this is a development server (a development deployment). */
    public static boolean isDevServer ()
    {
        return isDevDeployment();
    }

    /** Returns whether this is a preview server ("preview_server", off by default). */
    public static boolean isPreviewServer ()
    {
        return DeploymentConfig._config.getValue("preview_server", false);
    }

    /** Returns whether the channel's settings are present. */
    public static boolean isReady ()
    {
        // A null default is passed so that absence can be seen, where getChannel would hide it
        // behind "default".
        return DeploymentConfig._config.getValue("channel", (String)null) != null;
    }

    /** Returns whether the channel's test content is open to testers ("channel_active"). */
    public static boolean isActive ()
    {
        // The value is read only when the class loads and on update or refresh, so later changes
        // to "channel_active" stay unseen until one of these runs.
        return _active;
    }

    /** Reads the channel's changeable settings again. */
    public static void update ()
    {
        _active = DeploymentConfig._config.getValue("channel_active", false);
    }

    /** Same as {@link #update}. */
    public static void refresh ()
    {
        update();
    }

    /** Returns whether purchases can be made on the channel ("purchasing", off by default). */
    public static boolean isPurchasingEnabled ()
    {
        return DeploymentConfig._config.getValue("purchasing", false);
    }

    /** Returns whether billing information to use when it can't be loaded is present. */
    public static boolean hasFallbackBillingInfo ()
    {
        return getFallbackBillingInfo() != null;
    }

    /** Returns the billing information to use when it can't be loaded; this channel has none. */
    public static BillingInfo getFallbackBillingInfo ()
    {
        // Always null, so hasFallbackBillingInfo is always false.
        return null;
    }

    /** Returns whether hotkeys are shown for the controller rather than the keyboard
     * ("controller_mode", off by default). */
    public static boolean isControllerMode ()
    {
        return DeploymentConfig._config.getValue("controller_mode", false);
    }

    /** Returns whether the channel flags a news update for its players ("news_update"). */
    public static boolean hasUnreadNews ()
    {
        return DeploymentConfig._config.getValue("news_update", false);
    }

    /** Returns whether the social feed is off on the channel ("feed_disabled"). */
    public static boolean isFeedDisabled ()
    {
        return DeploymentConfig._config.getValue("feed_disabled", false);
    }

    /** Returns whether guild members may edit their guild hall on the channel ("hall_editing"). */
    public static boolean isHallEditingEnabled ()
    {
        return DeploymentConfig._config.getValue("hall_editing", false);
    }

    /** Returns the URL of a file on the channel's content server (see {@link #getContentURL}). */
    public static URL getResourceURL (String path)
    {
        return getContentURL(path);
    }

    /**
     * Notes an auction search by text, and that the main menu was built: usage that a channel
     * with a metrics service counts. This deployment has none, so the notes go nowhere.
     */
    public static void noteTextSearch ()
    {
    }

    /** See {@link #noteTextSearch}. */
    public static void onMainMenuCreated ()
    {
    }

    private BroadcastChannels ()
    {
    }

    /** Whether the channel's test content is open. */
    protected static boolean _active;

    static {
        // Reads the setting once when the class loads, so isActive reflects it from first use.
        update();
    }
}
