package com.garrotia.projectx.exchange.client;

import com.samskivert.util.StringUtil;
import com.garrotia.presents.client.Client;
import com.garrotia.projectx.client.SessionListener;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.data.ProjectXCredentials;
import com.garrotia.projectx.data.ProjectXSceneConfig;
import com.garrotia.projectx.util.BroadcastChannels;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

/**
 * Opens the external billing pages.
 */
public final class ExchangeNavigator
    implements ProjectXCodes
{
    /**
     * Open a credit card payment page.
     */
    public static void openCreditCardPurchase (
        ProjectXContext ctx, int packageId)
    {
        // The package id goes into the message as its argument; the result is then wrapped by
        // openBuyCoinsUrl.
        String url = ctx.xlate("system",
            MessageBundle.tcompose("url.buycoins.creditcard", Integer.valueOf(packageId)));
        openBuyCoinsUrl(ctx, url);
    }

    /**
     * Open a paypal payment page.
     */
    public static void openPaypalPurchase (
        ProjectXContext ctx, int packageId)
    {
        String url = ctx.xlate("system",
            MessageBundle.tcompose("url.buycoins.paypal", Integer.valueOf(packageId)));
        openBuyCoinsUrl(ctx, url);
    }

    /**
     * Open a mobile phone billing page.
     */
    public static void openMobilePurchase (ProjectXContext ctx)
    {
        String url = ctx.xlate("system", "url.buycoins.mobile");
        openBuyCoinsUrl(ctx, url);
    }

    /**
     * Open the other-provider purchase page.
     */
    public static void openOtherPurchase (ProjectXContext ctx)
    {
        String url = ctx.xlate("system", "url.buycoins.other");
        openBuyCoinsUrl(ctx, url);
    }

    /**
     * Open a URL to clear the user's saved billing info.
     */
    public static void clearBillingInfo (ProjectXContext ctx)
    {
        String url = ctx.xlate("system", "url.billing.clearinfo");
        openBuyCoinsUrl(ctx, url);
    }

    /**
     * Open a URL to describe the CVC field for the credit card.
     */
    public static void openCvcHelp (ProjectXContext ctx)
    {
        String url = ctx.xlate("system", "url.billing.cvc");
        // Opened directly: unlike the purchase pages it is not wrapped in the url.buycoins link
        // and does no session refresh.
        ctx.getApp().browseURL(url, "Billing CVC");
    }

    /**
     * Open a URL for an external billing site.
     */
    private static void openBuyCoinsUrl (ProjectXContext ctx, String url)
    {
        // note the type of the current scene, if any
        String type = "none";
        com.garrotia.whirled.data.a_2 scene = ctx.getSceneDirector().QY();
        if (scene != null) {
            // Throws ClassCastException if the scene config is some other type.
            ProjectXSceneConfig config = (ProjectXSceneConfig) scene.getPlaceConfig();
            type = config.getType();
        }
        Client client = ctx.getClient();
        ProjectXCredentials creds = (ProjectXCredentials)
            client.getCredentials();
        PlayerObject user = ctx.getPlayerObject();
        
        // The page-specific url is passed through aq.encode and placed inside the url.buycoins
        // message, along with the broadcast channel, username, site id and scene type.
        url = ctx.xlate("system", MessageBundle.tcompose(
            "url.buycoins", BroadcastChannels.getChannel(),
            creds.getUsername(), StringUtil.encode(url),
            user.siteId, type));

        // Requested before the browser opens.
        client.aR(SessionListener.class).refresh();

        // and open the url
        ctx.getChatDirector().displayFeedback("projectx", "m.opening_billing_url");
        ctx.getApp().browseURL(url, "Billing buycoins");
    }
}
