/*
 * Serves client billing invocations by building parameter maps, signing them, and posting them
 * over HTTP to URLs read from the billing configuration. The posts run on the injected executor,
 * so they stay off the calling thread. Card purchases accept only non-Steam callers, and
 * microtransactions accept only Steam callers. Card numbers and security codes arrive as hex
 * strings AES-encrypted with the client's session secret and are decrypted before posting. Each
 * signed request carries a SHA-1 hex of selected values joined with the shared secret. Reply
 * strings are turned into response codes or confirm and fail results for the client's listener,
 * while `getBillingInfo` answers locally.
 */
package com.garrotia.projectx.billing.server;

import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.samskivert.jdbc.RepositoryListenerUnit;
import com.samskivert.net.HttpPostUtil;
import com.samskivert.util.Invoker;
import com.samskivert.util.ResultListener;
import com.samskivert.util.StringUtil;
import com.garrotia.billing.data.BillingInfo;
import com.garrotia.presents.annotation.MainInvoker;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.server.ClientLocal;
import com.garrotia.presents.server.InvocationException;
import com.garrotia.presents.server.InvocationManager;
import com.garrotia.presents.util.IgnoreConfirmAdapter;
import com.garrotia.presents.util.ResultAdapter;
import com.garrotia.presents.util.SecureUtil;
import com.garrotia.projectx.billing.data.BillingMarshaller;
import com.garrotia.projectx.billing.data.BillingResponseCode;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.server.PlayerLocal;
import com.garrotia.projectx.server.ProjectXClientManager;
import com.garrotia.projectx.server.ServerConfig;
import com.garrotia.projectx.server.util.PresentsExecutor;
import com.garrotia.user.depot.DepotUserRepository;

import java.net.InetAddress;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import static com.garrotia.projectx.exchange.Log.log;

/**
 * Manages coin buys via the web billing system.
 */
@Singleton
public class BillingManager
    implements BillingProvider, ProjectXCodes
{
    /**
     * Registration happens here, so client requests dispatched through `BillingMarshaller` reach
     * this instance only once the injector has created it.
     */
    @Inject public BillingManager (InvocationManager invmgr)
    {
        // register as the provider of this service
        invmgr.registerProvider(this, BillingMarshaller.class, "presents");
    }

    // from BillingProvider
    public void buy (
        ClientObject caller, String cardSecurityCode, int coinPackageId, boolean saveCard,
        final InvocationService.ResultListener listener)
        throws InvocationException
    {
        // A Steam caller is rejected with "m.internal_error" before anything is decrypted or sent.
        verifySteamUser(caller, false);

        // Any exception from decrypting, signing or starting the post answers the client with
        // ERROR and is logged. A failure of the HTTP post itself arrives later through the
        // listener instead.
        try {
            cardSecurityCode = decrypt(cardSecurityCode, caller);
            sendBuyRequest(fillBuyParams(caller, cardSecurityCode, coinPackageId, saveCard), listener);

        } catch (Exception ex) {
            listener.requestProcessed(BillingResponseCode.ERROR);
            log.warning("Could not decrypt credit card security code.",
                "username", caller.username.getNormal(), ex);
        }
    }

    // from BillingProvider
    public void buyWithCard (
        ClientObject caller, String cardholder, String cardNumber, int month, int year,
        String postalCode, String cardSecurityCode, int coinPackageId, boolean saveCard,
        InvocationService.ResultListener listener)
        throws InvocationException
    {
        verifySteamUser(caller, false);

        try {
            // decrypt the credit card number and security code
            Cipher cipher = getCipher(caller);
            cardNumber = decrypt(cardNumber, cipher);
            cardSecurityCode = decrypt(cardSecurityCode, cipher);

            // build parameters
            Map<String, String> params = fillBuyParams(caller, cardSecurityCode, coinPackageId, saveCard);
            params.put("cardholder", cardholder);
            params.put("cardNumber", cardNumber);
            params.put("zip", postalCode);
            params.put("month", String.valueOf(month));
            params.put("year", String.valueOf(year));

            sendBuyRequest(params, listener);

        } catch (GeneralSecurityException gse) {
            listener.requestProcessed(BillingResponseCode.ERROR);
            log.warning("Could not decrypt credit card number or security code.",
                "username", caller.username.getNormal(), gse);
        }
    }

    // from BillingProvider
    public void getBillingInfo (
        ClientObject caller, String language, InvocationService.ResultListener listener)
    {
        // No billing service is reached from here: the answer is always unpaid, with no saved
        // card and no packages.
        listener.requestProcessed(new BillingInfo());
    }

    // from BillingProvider
    public void getLastFour (ClientObject caller, InvocationService.ResultListener listener)
        throws InvocationException
    {
        verifySteamUser(caller, false);

        Map<String, String> params = Maps.newHashMap();
        String username = caller.username.toString();
        params.put("username", username);
        String userId = String.valueOf(caller.<PlayerLocal>getLocal(PlayerLocal.class).userId);
        params.put("userId", userId);
        String secret = ServerConfig.getBillingConfig().getProperty(SHARED_SECRET);
        // For example, username "bob" and userId 42 produce the SHA-1 hex of "bob" + secret +
        // "42".
        String hash = username + secret + userId;
        hash = StringUtil.sha1hex(hash);
        params.put("signature", hash);

        // The billing server's reply string is passed through unchanged to the client's listener.
        sendRequest("last_four_url", params, new ResultAdapter<String>(listener));
    }

    // from BillingProvider
    public void getEnergyPacks (ClientObject caller, InvocationService.ResultListener listener)
        throws InvocationException
    {
        Map<String, String> params = Maps.newHashMap();
        // The client address, when known, is the only parameter: this request has no signature and
        // no Steam check.
        addIPAddress(caller, params);
        sendRequest("list_coin_packs_url", params, new ResultAdapter<String>(listener));
    }

    // from BillingProvider
    public void initMicroTxn (ClientObject caller, int packageId,
        InvocationService.ConfirmListener listener)
        throws InvocationException
    {
        // Microtransaction calls accept only Steam callers, the reverse of the card purchase
        // paths.
        verifySteamUser(caller, true);

        Map<String, String> params = Maps.newHashMap();

        String username = caller.username.getNormal();
        params.put("username", username);

        params.put("package", String.valueOf(packageId));

        String language = caller.<PlayerLocal>getLocal(PlayerLocal.class).credentials.language;
        params.put("language", language);

        String secret = ServerConfig.getBillingConfig().getProperty(SHARED_SECRET);
        // The `int` is converted when joined with the strings, so package 3, language "en" and
        // user "bob" sign the SHA-1 hex of "3" + secret + "en" + "bob".
        String hash = packageId + secret + language + username;
        hash = StringUtil.sha1hex(hash);
        params.put("signature", hash);

        sendTxnRequest("init_micro_txn_url", params, listener);
    }

    // from BillingProvider
    public void respondToMicroTxnRequest (
        ClientObject caller, long orderId, boolean authorized,
        InvocationService.ConfirmListener listener)
        throws InvocationException
    {
        verifySteamUser(caller, true);

        Map<String, String> params = Maps.newHashMap();

        String username = caller.username.getNormal();
        params.put("username", username);

        params.put("orderId", String.valueOf(orderId));

        params.put("authorized", String.valueOf(authorized));

        String secret = ServerConfig.getBillingConfig().getProperty(SHARED_SECRET);
        // `authorized` renders as "true" or "false" in both the signature and the parameter.
        String hash = orderId + secret + authorized + username;
        hash = StringUtil.sha1hex(hash);
        params.put("signature", hash);

        sendTxnRequest("micro_txn_response_url", params, listener);
    }

    /**
     * Adds the user's IP address to the given parameter mapping.
     */
    protected void addIPAddress (ClientObject caller, Map<String, String> params)
    {
        InetAddress address = _clientMgr.getClient(caller.username).getInetAddress();
        // When the client has no known address, the parameter is simply omitted.
        if (address != null) {
            params.put("clientAddress", address.getHostAddress());
        }
    }

    /**
     * Verifies that the caller is/isn't a Steam user.
     */
    protected void verifySteamUser (ClientObject caller, boolean steam)
        throws InvocationException
    {
        // One check serves both flows: `steam` is false for card requests and true for
        // microtransactions.
        if (caller.<PlayerLocal>getLocal(PlayerLocal.class).credentials.hasSteamId() != steam) {
            log.warning("Player didn't match Steam credentials requirement.",
                "who", caller.who(), "steam", steam);
            throw new InvocationException("m.internal_error");
        }
    }

    /**
     * Fills in the parameters to the buy request based on the given data.
     */
    protected Map<String, String> fillBuyParams (
        ClientObject caller, String cardSecurityCode, int coinPackageId, boolean saveCard)
    {
        Map<String, String> params = Maps.newHashMap();

        String username = caller.username.getNormal();
        String coinPack = String.valueOf(coinPackageId);
        params.put("username", username);
        params.put("package", coinPack);
        params.put("cardSecurity", cardSecurityCode);
        params.put("save", String.valueOf(saveCard));

        String secret = ServerConfig.getBillingConfig().getProperty(SHARED_SECRET);
        // For example, package 5, security code "123" and user "bob" sign the SHA-1 hex of "5" +
        // secret + "123" + "bob".
        String hash = coinPack + secret + cardSecurityCode + username;
        hash = StringUtil.sha1hex(hash);
        params.put("signature", hash);

        // The address is added after signing, so it is not covered by the signature.
        addIPAddress(caller, params);
        return params;
    }

    /**
     * Sends a buy request with the given parameter mapping, returning the result to the given
     * listener.
     */
    protected void sendBuyRequest (Map<String, String> params,
        InvocationService.ResultListener listener)
    {
        sendRequest("credit_card_url", params, new ResultAdapter<String>(listener) {
            @Override public void requestCompleted (String result) {
                // look up the response code
                BillingResponseCode responseCode = BillingResponseCode.ERROR;
                try {
                    responseCode = BillingResponseCode.lookup(Integer.valueOf(result));
                } catch (NumberFormatException nfex) {
                    log.warning("Could not parse response from billing server.", "result", result);
                }
                // The client receives the integer code rather than the enum constant.
                _listener.requestProcessed(responseCode.getCode());
            }
        });
    }

    /**
     * Creates a {@link Cipher} for AES decryption using the given caller's secret.
     */
    protected Cipher getCipher (ClientObject caller)
    {
        // The key comes from the caller's `ClientLocal` secret, so each session decrypts with its
        // own key.
        return SecureUtil.getAESCipher(Cipher.DECRYPT_MODE,
            caller.<ClientLocal>getLocal(ClientLocal.class).secret);
    }

    /**
     * Decrypts some encrypted, hexadecimal-representation the given caller's secret.
     */
    protected String decrypt (String encryptedHex, ClientObject caller)
        throws IllegalBlockSizeException, BadPaddingException
    {
        return decrypt(encryptedHex, getCipher(caller));
    }

    /**
     * Decrypts some encrypted, hexadecimal-representation the provided cipher.
     */
    protected String decrypt (String encryptedHex, Cipher cipher)
        throws IllegalBlockSizeException, BadPaddingException
    {
        // The hex is converted to bytes, decrypted in one `doFinal`, and decoded with the platform
        // default charset.
        return new String(cipher.doFinal(StringUtil.unhexlate(encryptedHex)));
    }

    /**
     * Sends a microtransaction request, mapping the response strings to responses.
     */
    protected void sendTxnRequest (
        String urlPropertyName, Map<String, String> params,
        InvocationService.ConfirmListener listener)
    {
        sendRequest(urlPropertyName, params, new IgnoreConfirmAdapter<String>(listener) {
            @Override public void requestCompleted (String result) {
                // A reply starting with "OK" confirms. A reply of "FRIENDLY_ERROR <key>" fails
                // with the text after the prefix and its one separator character, so
                // "FRIENDLY_ERROR m.low_funds" gives "m.low_funds". Any other reply is treated as
                // an internal error.
                if (result.startsWith("OK")) {
                    _listener.requestProcessed();

                } else if (result.startsWith("FRIENDLY_ERROR")) {
                    _listener.requestFailed(result.substring("FRIENDLY_ERROR".length() + 1));

                } else {
                    log.warning("Got microtransaction error from billing server.",
                        "params", params, "message", result.substring("INTERNAL_ERROR".length() + 1));
                    // Internal details go only to the log, and the client gets a generic message
                    // key.
                    _listener.requestFailed("m.billing_error");
                }
            }
        });
    }

    /**
     * Sends a request to the billing server with the specified parameters.
     *
     * @param urlPropertyName the name of the server configuration property that determines
     * the URL for the request.
     * @param params the HTTP POST parameters.
     * @param listener the listener that will receive the result.
     */
    protected void sendRequest (
        String urlPropertyName, final Map<String, String> params, ResultListener<String> listener)
    {
        final String url = ServerConfig.getBillingConfig().getProperty(urlPropertyName);
        // A missing URL fails the listener at once with an exception naming the property, and
        // nothing is queued on the executor.
        if (url == null) {
            listener.requestFailed(
                new Exception("billing." + urlPropertyName + " property not configured"));
            return;
        }

        // send the request on the executor thread
        _executor.execute(new RepositoryListenerUnit<String>("sendBillingRequest", listener) {
            @Override
            public String invokePersistResult () throws Exception {
                // The post waits at most `TIMEOUT_SECONDS` (30) for the billing server.
                return HttpPostUtil.httpPost(new URL(url), encodeParams(params), TIMEOUT_SECONDS);
            }
        });
    }

    /**
     * Encodes the given parameters into an HTTP POST string.
     */
    protected static String encodeParams (Map<String, String> params)
    {
        StringBuilder result = new StringBuilder();
        // A "&" is written before every pair except the first. Pair order follows the map's
        // iteration order, which a `HashMap` does not fix.
        boolean delimit = false;

        for (String name : params.keySet()) {
            if (delimit) {
                result.append("&");
            }
            result.append(StringUtil.encode(name));
            result.append("=");
            result.append(StringUtil.encode(params.get(name)));
            delimit = true;
        }
        return result.toString();
    }

    /**
     * Runs the HTTP posts built by `sendRequest`.
     */
    @Inject protected PresentsExecutor _executor;
    /**
     * Used only to find a caller's client connection for its IP address.
     */
    @Inject protected ProjectXClientManager _clientMgr;
    @Inject protected DepotUserRepository _userrepo;
    @Inject @MainInvoker protected Invoker _invoker;

    /** The timeout for the request, in seconds. */
    protected static final int TIMEOUT_SECONDS = 30;

    /** The configuration property storing the shared secret used to authenticate requests. */
    protected static final String SHARED_SECRET = "shared_secret";
}
