/*
 * Lists payment methods and builds, for a chosen product, the relative billing path that starts
 * its purchase. getPath picks a path by method and by whether the product is a TimePackage,
 * handing query-string building to two static helpers, with the product name, when details exist,
 * passed through StringUtil.encode.
 */
package com.garrotia.billing.data;

import com.samskivert.util.StringUtil;
import com.garrotia.billing.BillingLog;

public enum PaymentMethod
{
    CREDITCARD,
    PAYPAL,
    PAYBYCASH,
    PAYSAFECARD,
    THREERINGSCARD,
    RIXTY,
    CLICKANDBUY,
    STEAM,
    KONGREGATE,
    AERIA,
    BOKU,
    AMAZON,
    PAYMENTWALL,
    OTHER;

    /**
     * Anything not a TimePackage, including a CoinPackage, is treated as coins; without details
     * the description stays empty, and pack must be non-null since its id is read.
     */
    public final String getPath (BillingProduct pack)
    {
        boolean timePack = pack instanceof TimePackage;
        int packageId = pack.id;
        String packageDescription = "";
        if (pack.hasDetails()) {
            packageDescription = StringUtil.encode(pack.details.name);
        }

        switch (this) {
        case BOKU:
            return timePack ? "/billing/boku/choosetime.jspx" : "/billing/boku/choosecoins.jspx";

        // Logs a warning on each call and falls back to the billing root.
        case AMAZON:
        case OTHER:
            BillingLog.log.warning("Payment method not yet supported", "method", name());
            return "/billing/";

        case THREERINGSCARD:
            return "/billing/threeringscard/check.jspx?mode="
                    + (timePack ? "time" : "coins");

        // Goes to the paybycash start page with a choice parameter rather than a choose page.
        case PAYBYCASH:
            return getPaySafeCardPath(packageId, packageDescription, timePack);

        case PAYSAFECARD:
        case RIXTY:
        case CLICKANDBUY:
        case CREDITCARD:
        case PAYPAL:
            // For example PAYPAL with coin package 7 named X yields
            // /billing/paypal/choosecoins.jspx?action=coinschosen&package=7&packageDescription=X.
            return getPath(packageId, packageDescription, name().toLowerCase(), timePack);

        // Reached by STEAM, KONGREGATE, AERIA and PAYMENTWALL, which get an empty path.
        default:
            return "";
        }
    }

    protected static String getPath (
            int packageId, String packageDescription, String payByCashService, boolean timePack)
    {
        String mode = timePack ? "time" : "coins";
        return "/billing/" + payByCashService + "/choose" + mode + ".jspx?action=" + mode +
            "chosen&package=" + packageId + "&packageDescription=" + packageDescription;
    }

    protected static String getPaySafeCardPath (
            int packageId, String packageDescription, boolean timePack)
    {
        String mode = timePack ? "time" : "coins";
        return "/billing/paybycash/start.jspx?choice=" + mode + "&action=" +
            mode + "chosen&package=" + packageId + "&packageDescription=" +
            packageDescription;
    }
}
