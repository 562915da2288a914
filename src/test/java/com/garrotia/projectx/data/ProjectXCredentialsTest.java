package com.garrotia.projectx.data;

import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.garrotia.util.IdentUtil;
import com.garrotia.util.Name;

import static org.junit.Assert.*;

/**
 * The credentials that the client logs on with. The user's stored machine identifier and
 * language are put back after each test.
 */
public class ProjectXCredentialsTest
{
    /** A password is sent encrypted, once; a Steam user is named by its id and has no password;
     * a session logon keeps its session. */
    @Test
    public void passwordSteamAndSessionLogons ()
    {
        // With false the constructor encrypts the password; with true it takes it as already
        // encrypted, so feeding the result back gives the same string.
        ProjectXCredentials plain = new ProjectXCredentials(new Name("tester"), "secret", false);
        ProjectXCredentials encrypted = new ProjectXCredentials(
            new Name("tester"), plain.getPassword(), true);
        assertFalse("secret".equals(plain.getPassword()));
        assertEquals(plain.getPassword(), encrypted.getPassword());
        assertFalse(plain.hasSteamId());
        assertEquals(0L, plain.getSteamId());

        // The id alone makes the username, prefixed with "steam:".
        ProjectXCredentials steam = new ProjectXCredentials(76561198000000001L);
        assertEquals("steam:76561198000000001", steam.getUsername().toString());
        assertTrue(steam.hasSteamId());
        assertEquals(76561198000000001L, steam.getSteamId());
        assertEquals("", steam.getPassword());

        // Session key first, then the username.
        ProjectXCredentials session = new ProjectXCredentials("key", "tester");
        assertEquals("key", session.sessionId);
        assertEquals("", session.getPassword());
    }

    /** A machine identifier of "S" and 32 base64 characters is sent as it is; any other gets a
     * "C" in front. */
    @Test
    public void machineIdentifierPrefix ()
    {
        // 33 characters: S then 32 from the base64 alphabet, so it is sent unchanged.
        String server = "S" + "abcdefghijklmnopqrstuvwxyz01+/AB";
        IdentUtil.setMachineIdentifier(server);
        assertEquals(server, new ProjectXCredentials(new Name("tester"), "x").getMachineIdent());
        // Too short, so it gets the C prefix even though it starts with S.
        IdentUtil.setMachineIdentifier("S1234");
        assertEquals("CS1234", new ProjectXCredentials(new Name("tester"), "x").getMachineIdent());
    }

    /**
     * Both values live in the user's preference store, which outlasts the test run.
     */
    @Before
    public void saveUserValues ()
    {
        _ident = IDENT.get("ident", null);
        _language = PREFS.get("language", null);
    }

    @After
    public void restoreUserValues ()
    {
        restore(IDENT, "ident", _ident);
        restore(PREFS, "language", _language);
    }

    protected static void restore (Preferences node, String key, String value)
    {
        // A key that was absent is removed rather than put, because Preferences.put rejects a null
        // value; the node ends as it began.
        if (value == null) {
            node.remove(key);
        } else {
            node.put(key, value);
        }
    }

    protected String _ident, _language;

    protected static final Preferences IDENT = Preferences.userNodeForPackage(IdentUtil.class);
    protected static final Preferences PREFS = Preferences.userRoot().node("projectx");
}
