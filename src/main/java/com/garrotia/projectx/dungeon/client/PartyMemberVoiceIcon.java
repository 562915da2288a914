package com.garrotia.projectx.dungeon.client;

import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.background.Background;
import com.garrotia.opengl.gui.background.ImageBackground;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.dungeon.data.PartyMember;
import com.garrotia.projectx.partner.client.SteamDirector;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Manages display of a player voice chat icon.
 */
public final class PartyMemberVoiceIcon
    implements ActionListener, SteamDirector.SteamStateListener
{
    /**
     * Creates a new party member voice icon for the supplied party member.
     */
    public PartyMemberVoiceIcon (
        ProjectXContext ctx, PartyMember member, Button icon)
    {
        _ctx = ctx;
        this.member = member;
        this.icon = icon;
        this.icon.addListener(this);

        // The icon state is set at once rather than waiting for the first state change.
        updateVoiceState();
    }

    /**
     * Returns the icon managed by this instance.
     */
    public Button getIcon ()
    {
        return icon;
    }

    /**
     * Should be called when this instance should become active, after its icon
     * has been added to its parent.
     */
    public void register ()
    {
        // Pairs with unregister; a missed unregister leaves this listening on the director.
        _ctx.getSteamDirector().addListener(this);
    }

    /**
     * Should be called when this instance should become inactive, before its
     * icon is removed from its parent.
     */
    public void unregister ()
    {
        _ctx.getSteamDirector().removeListener(this);
    }

    /**
     * Sets whether hovering is enabled/disabled.
     */
    public void setHoverDisabled (boolean disabled)
    {
        icon.setHoverable(!disabled);
    }

    // documentation inherited from interface SteamStateListener
    public void stateChanged ()
    {
        updateVoiceState();
    }

    // documentation inherited from interface ActionListener
    public void actionPerformed (ActionEvent e)
    {
        // With no voice stream (the local player), clicking toggles the global mute instead.
        if (speaker == null) {
            SteamDirector directory = _ctx.getSteamDirector();
            directory.setMuted(!directory.isMuted());

        } else {
            speaker.setMuted(!speaker.isMuted());
        }
    }

    /**
     * Updates the display of the voice icon to reflect the current status.
     */
    private void updateVoiceState ()
    {
        boolean exists, muted, speaking;
        SteamDirector directory = _ctx.getSteamDirector();
        // The local player's state comes from the director, remote players' from their voice
        // stream.
        if (member.playerOid == _ctx.getPlayerObject().getOid()) {
            muted = directory.isMuted();
            // In push-to-talk mode the icon follows party voice; otherwise it follows recording
            // and received data.
            if (ProjectXPrefs.getSteamPushToTalk()) {
                exists = directory.isPartyVoiceActive();
                speaking = directory.isSpeaking();

            } else {
                exists = directory.isRecording() &&
                    directory.isVoiceDataReceived();
                speaking = directory.isRecentlyActive();
            }

        } else {
            // The stream is cached for actionPerformed; it is refreshed on every state update.
            speaker = _ctx.getSteamDirector().getVoiceStream(member.steamId);
            exists = (speaker != null);
            muted = exists && speaker.isMuted();
            speaking = exists && speaker.isPlaying();
        }
        if (!exists) {
            icon.setVisible(false);
            return;
        }
        icon.setVisible(true);
        // The three backgrounds are created once, on the first visible update.
        if (micIcon == null) {
            micIcon = new ImageBackground(0,
                _ctx.getImageCache().getImage("ui/icon/mic/mic.png"));
            mutedIcon = new ImageBackground(0,
                _ctx.getImageCache().getImage("ui/icon/mic/mic_muted.png"));
            talkingIcon = new ImageBackground(0,
                _ctx.getImageCache().getImage("ui/icon/mic/mic_talking.png"));
        }
        // Muted takes priority over speaking, which takes priority over idle.
        Background background = muted ? mutedIcon : (speaking ? talkingIcon : micIcon);
        // The same background is set for states 0, 1 and 3, so those states look identical.
        icon.setBackground(0, background);
        icon.setBackground(1, background);
        icon.setBackground(3, background);
    }

    /** The media context. */
    private ProjectXContext _ctx;

    /** The party member that we represent. */
    private PartyMember member;

    /** The button containing our icon. */
    private Button icon;

    /** The voice stream of the party member. */
    private SteamDirector.PlayerVoiceStream speaker;

    /** The icon representing a microphone. */
    private Background micIcon;

    /** The icon representing a muted microphone. */
    private Background mutedIcon;

    /** The icon representing mic sound. */
    private Background talkingIcon;
}
