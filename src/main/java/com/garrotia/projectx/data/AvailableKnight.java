package com.garrotia.projectx.data;

import com.garrotia.config.ConfigReference;
import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.util.Name;

import java.util.Set;

/**
 * Represents a public view field on a player's available knights.
 */
public class AvailableKnight extends SimpleStreamableObject
{
    /** The number of knight slots. */
    public static final int SLOTS = 3;

    /**
     * Creates a new available knight with the supplied data.
     */
    public AvailableKnight (int id, Name name, String title,
            ConfigReference<ModelConfig> model, Set<Name> senders, String location, String guild,
            int guildId, int sessionSeconds)
    {
        // The senders set is stored as passed, not copied, and getSenders returns that same set.
        _id = id;
        _name = name;
        _title = title;
        _model = model;
        _senders = senders;
        _location = location;
        _guild = guild;
        _guildId = guildId;
        _sessionSeconds = sessionSeconds;
    }

    /**
     * Creates an empty available knight.
     */
    public AvailableKnight ()
    {
    }

    /**
     * Returns the persistent integral id of the knight.
     */
    public int getId ()
    {
        return _id;
    }

    /**
     * Returns the name of the knight.
     */
    public Name getName ()
    {
        return _name;
    }

    /**
     * Returns the title of the knight.
     */
    public String getTitle ()
    {
        return _title;
    }

    /**
     * Returns the knight's model.
     */
    public ConfigReference<ModelConfig> getModel ()
    {
        return _model;
    }

    /**
     * Returns the names of the senders.
     */
    public Set<Name> getSenders ()
    {
        return _senders;
    }

    /**
     * Returns the location of the knight.
     */
    public String getLocation ()
    {
        return _location;
    }

    /**
     * Returns the guild as set at construction; it may be null when built with the empty
     * constructor.
     */
    public String getGuild ()
    {
        return _guild;
    }

    /**
     * Returns the guild id as set at construction; it is 0 when built with the empty constructor.
     */
    public int getGuildId ()
    {
        return _guildId;
    }

    /**
     * Returns the number of seconds in the current session.
     */
    public int getSessionSeconds ()
    {
        return _sessionSeconds;
    }

    /** The knight id. */
    protected int _id;

    /** The knight name. */
    protected Name _name;

    /** The knight title. */
    protected String _title;

    /** The knight model. */
    protected ConfigReference<ModelConfig> _model;

    /** The available senders. */
    protected Set<Name> _senders;

    /** The knight location. */
    protected String _location;

    /**
     * The knight's guild.
     */
    protected String _guild;

    /**
     * The knight's guild id.
     */
    protected int _guildId;

    /** The number of seconds in the current session. */
    protected int _sessionSeconds;
}
