package com.garrotia.projectx.data;

import com.samskivert.servlet.user.UserUtil;
import com.garrotia.presents.net.UsernamePasswordCreds;
import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.util.IdentUtil;
import com.garrotia.util.Name;

/**
 * Extends {@link UsernamePasswordCreds} to include the user's machine identifier, language and
 * other parameters.
 */
public class ProjectXCredentials extends UsernamePasswordCreds
{
    /** The prefix we use for true steam users. */
    public static final String STEAM_PREFIX = "steam:";

    /** The machine identifier, obtained through a variety of fun techniques. */
    public String ident;

    /** The language in which to display Project X blurbs and flavor text. */
    public String language;

    /** The session identifier, or null. */
    public String sessionId;

    /** Auxilliary data in the form of an encrypted ticket. */
    public byte[] ticket;

    /** Whether this client may use an ID that has not been linked to an existing account. */
    public boolean segaPass;

    /**
     * Creates a new credentials object representing a "Steam" user. The password will be empty.
     */
    public ProjectXCredentials (long steamId)
    {
        // Steam users get a username of the prefix plus the decimal id, e.g. 12345 becomes
        // "steam:12345"; getSteamId parses this back. A null password becomes the empty string.
        this(new Name(STEAM_PREFIX + steamId), null);
    }

    /**
     * Creates a new credentials object for the given session identifier and username. The
     * password will be empty.
     */
    public ProjectXCredentials (String sessionId, String username)
    {
        // Name is built before the session id is stored because the delegated constructor must run
        // first.
        this(new Name(username), null);
        this.sessionId = sessionId;
    }

    /**
     * Creates a new credentials object for the specific username and password.
     *
     * @param password the plain-text password, which will be encrypted by the constructor.
     */
    public ProjectXCredentials (Name username, String password)
    {
        this(username, password, false);
    }

    /**
     * Creates a new credentials object from a username, password, and already-encrypted parameter.
     */
    public ProjectXCredentials (Name username, String password, boolean encrypted)
    {
        // A null password is sent as the empty string; otherwise it is encrypted unless the caller
        // says it already is, so an already-encrypted value must never be passed with encrypted
        // false or it is encrypted twice.
        super(username, password == null ? "" : (encrypted ? password : UserUtil.encryptPassword(password)));

        // compute our unique machine identifier
        ident = IdentUtil.getMachineIdentifier();
        // Identifiers already of the form "S" plus 32 base64 characters are kept; anything else
        // gets a "C" prefix to tell the two kinds apart. A null identifier is left null.
        if (ident != null && !ident.matches("S[A-Za-z0-9/+]{32}")) {
            ident = "C"+ident;
        }

        // grab our language
        language = ProjectXPrefs.getLanguage();
    }

    // used for unserialization
    public ProjectXCredentials ()
    {
    }

    /**
     * Returns true if this is a "Steam" user.
     */
    public boolean hasSteamId ()
    {
        return _username.toString().startsWith(STEAM_PREFIX);
    }

    /**
     * Returns our Steam ID based on our assumed username or 0L if we do not have one.
     */
    public long getSteamId ()
    {
        String ustr = _username.toString();
        // Throws NumberFormatException if the text after the prefix is not a valid long.
        return ustr.startsWith(STEAM_PREFIX) ? Long.parseLong(ustr.substring(STEAM_PREFIX.length())) : 0l;
    }

    /**
     * Returns our machine identifier, or null.
     */
    public String getMachineIdent ()
    {
        return ident;
    }

    /**
     * Returns the language in which to display Project X blurbs and flavor text with which this
     * client should be run.
     */
    public String getLanguage ()
    {
        return language;
    }

    /**
     * Replaces the username only.
     */
    public void setUsername (Name username)
    {
        _username = username;
    }

    /**
     * Replaces the session identifier and username, clearing the ticket and pass.
     */
    public void overrideCredentials (String sessionId, Name username)
    {
        this.sessionId = sessionId;
        // Only the overridden username, session and flag change; ident and language keep their
        // constructed values.
        this._username = username;
        this.ticket = null;
        this.segaPass = false;
        // Transient, so this flag is not carried across serialization and reads false after
        // unserializing.
        this._credsOverridden = true;
    }

    public boolean credsOverridden ()
    {
        return _credsOverridden;
    }

    @Override // documentation inherited
    protected void toString (StringBuilder buf)
    {
        super.toString(buf);
        buf.append(", ident=").append(ident);
    }

    /** Whether the credentials have been overridden. */
    protected transient boolean _credsOverridden;
}
