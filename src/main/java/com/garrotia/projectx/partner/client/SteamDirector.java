package com.garrotia.projectx.partner.client;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.samskivert.util.ObserverList;
import com.garrotia.froth.SteamAPI;
import com.garrotia.froth.SteamApps;
import com.garrotia.froth.SteamApps.DlcInstalledCallback;
import com.garrotia.froth.SteamController;
import com.garrotia.froth.SteamController.Button;
import com.garrotia.froth.SteamController.State;
import com.garrotia.froth.SteamFriends;
import com.garrotia.froth.SteamFriends.GameOverlayActivationCallback;
import com.garrotia.froth.SteamFriends.GameRichPresenceJoinRequestCallback;
import com.garrotia.froth.SteamFriends.PersonaState;
import com.garrotia.froth.SteamNetworking;
import com.garrotia.froth.SteamNetworking.P2PSend;
import com.garrotia.froth.SteamNetworking.P2PSessionRequestCallback;
import com.garrotia.froth.SteamUser;
import com.garrotia.froth.SteamUser.MicroTxnCallback;
import com.garrotia.froth.SteamUser.SteamServerCallback;
import com.garrotia.froth.SteamUser.VoiceResult;
import com.garrotia.froth.SteamUtils;
import com.garrotia.froth.SteamUtils.NotificationPosition;
import com.garrotia.openal.Buffer;
import com.garrotia.openal.Stream;
import com.garrotia.presents.client.BasicDirector;
import com.garrotia.presents.client.Client;
import com.garrotia.presents.client.ClientAdapter;
import com.garrotia.presents.dobj.AttributeChangeListener;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.NamedSetAdapter;
import com.garrotia.projectx.billing.client.BillingService;
import com.garrotia.projectx.client.Command;
import com.garrotia.projectx.client.LogonWindow;
import com.garrotia.projectx.dungeon.client.PartyDirector.PartyObserver;
import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.client.ProjectXPrefs.PrefObserver;
import com.garrotia.projectx.client.chat.ChatEntryListener;
import com.garrotia.projectx.client.input.ControlMap;
import com.garrotia.projectx.client.ui.ConfirmDialog;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.data.ProjectXCredentials;
import com.garrotia.projectx.dungeon.data.PartyMember;
import com.garrotia.projectx.dungeon.data.PartyObject;
import com.garrotia.projectx.social.client.SocialListPanel;
import com.garrotia.projectx.util.FeatureFlags;
import com.garrotia.projectx.util.ProjectXContext;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.util.BitSet;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.lwjgl.BufferUtils;
import org.lwjgl.openal.AL10;
import org.lwjgl.opengl.Display;

import static com.garrotia.projectx.ProjectXLog.log;

public final class SteamDirector extends BasicDirector
    implements com.garrotia.presents.dobj.ChangeListener, DlcInstalledCallback, GameOverlayActivationCallback,
        GameRichPresenceJoinRequestCallback, P2PSessionRequestCallback, MicroTxnCallback,
        SteamServerCallback, PrefObserver, PartyObserver, ProjectXCodes
{
    /**
     * Represents a player from whom we're receiving voice data.
     */
    public final class PlayerVoiceStream extends Stream
    {
        public PlayerVoiceStream (long steamId)
        {
            super(_ctx.getSoundManager());
            _steamId = steamId;
            _source.y(true);
            setGain(_voiceGain);
        }

        public void setMuted (boolean muted)
        {
            if (_muted != muted) {
                _muted = muted;
                notifyObservers();
            }
        }

        public boolean isMuted ()
        {
            return _muted;
        }

        public void receivePacket ()
        {
            // The header is a 4-byte sequence plus two 2-byte shorts (chunk index and chunk
            // count), 8 bytes in all, matching what update() writes.
            if (_packetBuffer.remaining() < 8) {
                return; // too short to hold a header
            }
            int sequence = _packetBuffer.getInt();
            int offset = _packetBuffer.getShort();
            int count = _packetBuffer.getShort();
            // A negative offset or one past the announced count would index outside the message,
            // so such a header is ignored.
            if (offset < 0 || offset >= count) {
                return; // chunk index out of range
            }
            if (sequence < _sequence) {
                return; // going back in time; forget about it
            }
            // A newer sequence discards any partly assembled older message; that message is lost
            // rather than mixed with the new one.
            if (sequence > _sequence) { // new message; clear out old stuff
                _sequence = sequence;
                _receivedChunks.clear();
                _voiceBuffer.clear();

            } else if (_receivedChunks.get(offset)) {
                return; // already received this chunk
            }
            // A chunk lands at offset * CHUNK_SIZE; one that would run past the 8192-byte buffer
            // is dropped rather than letting put() throw an overflow.
            if (offset * CHUNK_SIZE + _packetBuffer.remaining() > _voiceBuffer.limit()) {
                return; // chunk does not fit in the message buffer
            }
            _receivedChunks.set(offset);
            _voiceBuffer.position(offset * CHUNK_SIZE);
            // Only the last chunk may be short, so its end fixes the message length; with 3 chunks
            // and 400 bytes in the last, the limit is 2 * 1192 + 400 = 2784.
            if (offset == count - 1) { // last packet; remember limit
                _voiceBuffer.limit(offset * CHUNK_SIZE + _packetBuffer.remaining());
            }
            _voiceBuffer.put(_packetBuffer);
            // Completion is judged by how many distinct chunks arrived, so chunks may come in any
            // order over the unreliable channel.
            if (_receivedChunks.cardinality() < count) {
                return;
            }

            // got the whole message: decompress it and queue it up
            _voiceBuffer.rewind();
            _decodedBuffer.clear();
            VoiceResult result = SteamUser.decompressVoice(_voiceBuffer, _decodedBuffer, _voiceSampleRate);
            if (result != VoiceResult.OK) {
                log.warning(
                    "Failed to decompress voice message.", "steamId", _steamId, "result", result);
                return;
            }
            Buffer clip = new Buffer(_soundmgr);
            clip.setData(AL10.AL_FORMAT_MONO16, _decodedBuffer, _voiceSampleRate);
            _source.a(new Buffer[] { clip });
            _queue.add(clip);
            // Playback is started only when the source is idle; otherwise the new clip simply
            // joins the queue behind the ones already playing.
            if (!_source.isPlaying()) {
                _source.play();
                _state = AL10.AL_PLAYING;
                notifyObservers();
            }
        }

        @Override
        public void dispose ()
        {
            super.dispose();
            // Clips still queued were never unqueued by J, so they are deleted here after the
            // source is disposed.
            for (Buffer clip : _queue) {
                clip.delete();
            }
        }

        @Override
        protected int oV ()
        {
            return 0;
        }

        @Override
        protected int b (ByteBuffer buf)
        {
            throw new AssertionError("This method is unused.");
        }

        @Override
        protected int getFormat ()
        {
            return AL10.AL_FORMAT_MONO16;
        }

        @Override
        protected int getFrequency ()
        {
            return _voiceSampleRate;
        }

        @Override
        protected void J (float interval)
        {
            // propagate the mute/gain state
            setGain(_muted ? 0f : _voiceGain);

            // clear out buffers we've finished with
            for (int remaining = _source.oS(); remaining > 0 && !_queue.isEmpty(); remaining--) {
                Buffer clip = _queue.remove(0);
                _source.b(clip);
                clip.delete();
            }

            // if we've stopped on our own, check whether we should update the party state
            int ostate = _state;
            // The state is stored before the early return so the next frame can tell that playback
            // has just stopped.
            if ((_state = _source.oR()) == AL10.AL_PLAYING) {
                return;
            }
            boolean remove = true;
            // A stream is kept while party voice is active and its sender is still a party member;
            // otherwise it removes itself from the map and is disposed.
            if (isPartyVoiceActive()) {
                for (PartyMember member : partyObject.members) {
                    if (member.steamId == _steamId) {
                        remove = false;
                        break;
                    }
                }
            }
            if (!remove) {
                // Observers hear about a stop only once, on the frame the state leaves AL_PLAYING.
                if (ostate == AL10.AL_PLAYING) {
                    notifyObservers();
                }
                return;
            }

            // not part of the party any longer; clean up
            _voiceStreams.remove(_steamId);
            dispose();
            notifyObservers();
        }

        private long _steamId;
        private boolean _muted;
        private int _sequence;
        private int _state;
        private BitSet _receivedChunks = new BitSet();
        private ByteBuffer _voiceBuffer = BufferUtils.createByteBuffer(8192);
        private List<Buffer> _queue = Lists.newArrayList();
    }

    /** Defines some additional steam controller modes. */
    public static enum ControllerMode
    {
        /** Normal game mode. */
        NORMAL(""),

        /** Special menu control mode. */
        MENU("menu_mode");

        ControllerMode (String modeName) {
            this.modeName = modeName;
        }

        protected final String modeName;
    }

    /**
     * Interface for listening to Steam state changes.
     */
    public static interface SteamStateListener
    {
        /**
         * Notifies the listener that the steam state has changed.
         */
        public void stateChanged ();
    }

    public SteamDirector (ProjectXContext ctx, String account)
    {
        super(ctx);
        _ctx = ctx;
        _accountName = account;
    }

    /**
     * Determines whether Steam is available.
     */
    public boolean isSteamAvailable ()
    {
        // Steam is available with the Steam logon pref set or an account name supplied.
        return ProjectXPrefs.getSteamLogon() || _accountName != null;
    }

    /**
     * Initializes the Steam API (if available).
     */
    public boolean init ()
    {
        if (!SteamAPI.init()) {
            return false;
        }
        SteamUtils.setOverlayNotificationPosition(NotificationPosition.TOP_RIGHT);
        SteamUser.addSteamServerCallback(this);
        SteamUser.addMicroTxnCallback(this);
        SteamNetworking.addSessionRequestCallback(this);
        SteamFriends.addGameOverlayActivationCallback(this);
        SteamFriends.addGameRichPresenceJoinRequestCallback(this);
        SteamApps.addDlcInstalledCallback(this);

        // listen for party changes
        _ctx.getPartyDirector().addPartyObserver(this);

        // determine the optimal sample rate
        _voiceSampleRate = SteamUser.getVoiceOptimalSampleRate();

        // initialize state
        _voiceGain = ProjectXPrefs.getSteamVoiceGain();
        _controllerState = new State();
        _previousControllerState = new State();
        // The mode is MENU once init() completes.
        setControllerMode(ControllerMode.MENU);

        // listen for preference changes
        ProjectXPrefs.addObserver(this);

        log.info("Steam initialized.");
        return true;
    }

    /**
     * Shuts down the Steam API (if initialized).
     */
    public void shutdown ()
    {
        // Only unregisters and shuts down when init() succeeded.
        if (SteamAPI.isInitialized()) {
            ProjectXPrefs.removeObserver(this);
            SteamController.shutdown();
            SteamAPI.shutdown();
        }
    }

    /**
     * Returns true if we're logged on with Steam credentials.
     */
    public boolean isSteamLoggedOn ()
    {
        Client client = _ctx.getClient();
        ProjectXCredentials creds = (ProjectXCredentials)client.getCredentials();
        return client.isLoggedOn() && creds != null && creds.hasSteamId();
    }

    /**
     * Returns true if the Steam overlay is active.
     */
    public boolean isGameOverlayActive ()
    {
        return _overlayActive;
    }

    /**
     * Returns the stored account name.
     */
    public String getAccountName ()
    {
        return _accountName;
    }

    /**
     * Clears the account name field.
     */
    public void clearAccountName ()
    {
        _accountName = null;
    }

    /**
     * Returns the current controller mode.
     */
    public ControllerMode getControllerMode ()
    {
        return _controllerMode;
    }

    /**
     * Sets the current controller mode.
     */
    public void setControllerMode (ControllerMode mode)
    {
        if (mode == _controllerMode) {
            return;
        }
        _controllerMode = mode;
        if (SteamAPI.isInitialized()) {
            SteamController.setOverrideMode(mode.modeName);
            // Making the previous sequence differ from the current one forces the next update() to
            // process controller state even if no input changed.
            _previousControllerState.KI = _controllerState.KI - 1;
        }
    }

    /**
     * Sets the flag indicating whether the controller is in menu mode.
     */
    public void setMenuMode (boolean menuMode)
    {
        setControllerMode(menuMode ? ControllerMode.MENU : ControllerMode.NORMAL);
    }

    /**
     * Toggles the controller mode between normal and menu.
     */
    public void toggleControllerMode ()
    {
        setControllerMode(_controllerMode == ControllerMode.MENU ? ControllerMode.NORMAL :
            ControllerMode.MENU);
    }

    /**
     * Enables/disables voice chat.
     */
    public void setVoiceEnabled (boolean enabled)
    {
        ProjectXPrefs.setSteamVoiceChatEnabled(enabled);
        updatePartyVoice();
        if (isSteamLoggedOn()) {
            _ctx.getClient().aR(SteamService.class).setOfferSteamInvites(enabled);
        }
    }

    /**
     * Enables/disables push-to-talk.
     */
    public void setVoiceSharingEnabled (boolean enabled)
    {
        ProjectXPrefs.setSteamPushToTalk(enabled);
        updatePartyVoice();
    }

    /**
     * Sets the voice output gain.
     */
    public void setVoiceGain (float gain)
    {
        _voiceGain = gain;
        ProjectXPrefs.setSteamVoiceGain(gain);
    }

    /**
     * Determines whether party voice chat is active (i.e., whether any of the party members has a
     * Steam ID).
     */
    public boolean isPartyVoiceActive ()
    {
        return _partyVoiceActive;
    }

    /**
     * Determines whether we're currently recording voice data.
     */
    public boolean isRecording ()
    {
        return _recording;
    }

    /**
     * Determines whether we've captured voice data since recording started.
     */
    public boolean isVoiceDataReceived ()
    {
        return _voiceDataReceived;
    }

    /**
     * Mutes/unmutes our outgoing voice.
     */
    public void setMuted (boolean muted)
    {
        if (_muted != muted) {
            _muted = muted;
            notifyObservers();
        }
    }

    /**
     * Determines whether the microphone has been muted.
     */
    public boolean isMuted ()
    {
        return _muted;
    }

    /**
     * Marks whether we're (actively) speaking.
     */
    public void setSpeaking (boolean speaking)
    {
        if (_speaking != speaking) {
            long steamId = SteamUser.getSteamID();
            _speaking = speaking;
            SteamFriends.setInGameVoiceSpeaking(steamId, speaking);
            updatePartyVoice();
        }
    }

    /**
     * Returns true if we're speaking (or have got the push-to-talk key down).
     */
    public boolean isSpeaking ()
    {
        return _speaking;
    }

    /**
     * Returns whether we've sent voice data recently.
     */
    public boolean isRecentlyActive ()
    {
        return _recentlyActive;
    }

    /**
     * Fetches the voice stream associated with the specified (Steam ID) speaker.
     */
    public PlayerVoiceStream getVoiceStream (long steamId)
    {
        return _voiceStreams.get(steamId);
    }

    /**
     * Adds a listener to be notified when the Steam state changes.
     */
    public void addListener (SteamStateListener listener)
    {
        _observers.add(listener);
    }

    /**
     * Removes a listener from the listener list.
     */
    public void removeListener (SteamStateListener listener)
    {
        _observers.remove(listener);
    }

    /**
     * Offers to issue invites to online Steam friends.
     */
    public void offerSteamInvites ()
    {
        // only prompt if preference allows
        if (!isSteamLoggedOn() || !ProjectXPrefs.isPromptEnabled(
                ProjectXPrefs.ConfirmPrompt.OFFER_STEAM_INVITES)) {
            return;
        }

        // only prompt if there are online friends
        final List<Long> friends = getOnlineFriends();
        if (friends.isEmpty()) {
            return;
        }

        // ask the server about the friends
        _ctx.getClient().aR(SteamService.class).fetchFriendStatuses(friends,
                new ChatEntryListener(_ctx, "steam") {
            @Override
            public void requestProcessed (final Object obj) {
                List onlineFriends = (List)obj;
                if (!onlineFriends.isEmpty()) {
                    _ctx.getRoot().addWindow(
                        new SteamInviteDialog(_ctx, onlineFriends));
                }
            }
        });
    }

    /**
     * Returns a list of the steam IDs of any friends online in Steam.
     */
    public static List<Long> getOnlineFriends ()
    {
        List<Long> friends = Lists.newArrayList();
        // 4 is the friend-flag value used to select immediate friends; the same value is passed
        // when fetching by index.
        int friendCount = SteamFriends.getFriendCount(4); // 4: immediate friends
        for (int ii = 0; ii < friendCount; ii++) {
            long steamId = SteamFriends.getFriendByIndex(ii, 4);
            if (SteamFriends.getFriendPersonaState(steamId) != PersonaState.OFFLINE) {
                friends.add(steamId);
            }
        }
        return friends;
    }

    /**
     * Determines whether join by friend is enabled.
     */
    public boolean isInGameJoinable ()
    {
        PlayerObject user = _ctx.getPlayerObject();
        return isSteamLoggedOn() && user.whereabouts != null &&
            user.whereabouts.isJoinable(null,
                _ctx.getServerObject(), System.currentTimeMillis());
    }

    /**
     * Issues invites to the specified friends.
     */
    public void inviteFriends (List<Long> friendSteamIds)
    {
        for (Long friendSteamId : friendSteamIds) {
            SteamFriends.inviteUserToGame(friendSteamId, getConnectString());
        }
        _ctx.getClient().aR(SteamService.class).inviteFriends(
            friendSteamIds, new ChatEntryListener(_ctx, "steam"));
    }

    /**
     * Performs processing that should occur once per frame.
     */
    public void update ()
    {
        if (!SteamAPI.isInitialized()) {
            return;
        }

        // process callbacks
        SteamAPI.runCallbacks();

        // check for party voice messages
        while (SteamNetworking.isP2PPacketAvailable(_packetSizeBuffer, 0)) {
            // A packet that fails to read is skipped; the loop keeps going while packets are
            // available.
            _packetBuffer.clear();
            if (!SteamNetworking.readP2PPacket(_packetBuffer, _senderIdBuffer, 0)) {
                continue;
            }
            long steamId = _senderIdBuffer.get(0);
            PlayerVoiceStream stream = _voiceStreams.get(steamId);
            if (stream == null) {
                // A stream is created on the first packet from any sender; p2pSessionRequest only
                // accepts sessions from party members.
                _voiceStreams.put(steamId, stream = new PlayerVoiceStream(steamId));
                notifyObservers();
            }
            stream.receivePacket();
        }

        // send any captured voice data
        VoiceResult result = SteamUser.getVoice(_voiceBuffer, null, 0);
        long now = System.currentTimeMillis();
        boolean ovoiceDataReceived = _voiceDataReceived;
        if (result == VoiceResult.OK) {
            if (partyObject != null && !_muted) {
                int myBodyOid = _ctx.getPlayerObject().getOid();
                // Number of chunks, rounded up: 3000 bytes gives 3000 / 1192 = 2 plus 1 for the
                // remainder, so 3 packets.
                int length = _voiceBuffer.limit(), total = length / CHUNK_SIZE + (length %
                    CHUNK_SIZE == 0 ? 0 : 1);
                // One sequence number per captured message lets receivers drop stale chunks and
                // reassemble by offset.
                _voiceSequence++;
                for (int ii = 0; ii < total; ii++) {
                    _packetBuffer.clear();
                    _packetBuffer.putInt(_voiceSequence);
                    _packetBuffer.putShort((short)ii).putShort((short)total);
                    // The limit is moved ahead one chunk at a time; the last chunk gets only the
                    // bytes that remain.
                    _voiceBuffer.limit(_voiceBuffer.position() + Math.min(length, CHUNK_SIZE));
                    // flip() makes the packet readable from its start for each send; the same
                    // packet goes to every other member with a Steam ID.
                    _packetBuffer.put(_voiceBuffer).flip();
                    for (PartyMember member : partyObject.members) {
                        // Our own entry and members without a Steam ID (0) receive nothing.
                        if (member.playerOid == myBodyOid || member.steamId == 0) {
                            continue;
                        }
                        SteamNetworking.sendP2PPacket(
                            member.steamId, _packetBuffer, P2PSend.UNRELIABLE, 0);
                    }
                    length -= CHUNK_SIZE;
                }
                _lastVoiceTime = now;
            }
            // The capture buffer is cleared even when nothing was sent (muted or no party), so
            // stale voice is never sent later.
            _voiceBuffer.clear();
            _voiceDataReceived = true;

        } else if (result == VoiceResult.BUFFER_TOO_SMALL || result == VoiceResult.RESTRICTED) {
            log.warning("Failed to get voice data.", "result", result);
        }
        boolean orecentlyActive = _recentlyActive;
        // Shows as active for VOICE_ACTIVITY_THRESHOLD (250 ms) after the last send.
        _recentlyActive = (now - _lastVoiceTime) < VOICE_ACTIVITY_THRESHOLD;
        if (orecentlyActive != _recentlyActive || ovoiceDataReceived != _voiceDataReceived) {
            notifyObservers();
        }

        // check for controller input
        State tmpControllerState = _controllerState;
        if (SteamController.getControllerState(0, tmpControllerState)) {
            State ocontrollerState = _previousControllerState;
            // Buttons are processed only when the controller's sequence value changes.
            if (ocontrollerState.KI != tmpControllerState.KI) {
                // if we're in menu mode, mask off any non-menu mode buttons
                if (_controllerMode == ControllerMode.MENU || !Display.isActive()) {
                    tmpControllerState.KJ &= _controllerMask;
                }
                for (Button button : EnumSet.allOf(Button.class)) {
                    boolean btnDown = tmpControllerState.a(button),
                        wasDown = ocontrollerState.a(button);
                    switch (button) {
                        case LEFTPAD_FINGERDOWN:
                            if (btnDown || wasDown) {
                                _ctx.getRoot().controllerPadChanged(button,
                                    btnDown ? normalizeSample((short)0) : 0f,
                                    btnDown ? normalizeSample((short)0) : 0f);
                            }
                            break;
                        case RIGHTPAD_FINGERDOWN:
                            if (btnDown || wasDown) {
                                _ctx.getRoot().controllerPadChanged(button,
                                    btnDown ? normalizeSample((short)0) : 0f,
                                    btnDown ? normalizeSample((short)0) : 0f);
                            }
                            break;
                        default:
                            if (btnDown != wasDown) {
                                if (btnDown) {
                                    _ctx.getRoot().controllerButtonPressed(button);
                                } else {
                                    _ctx.getRoot().controllerButtonReleased(button);
                                }
                            }
                    }
                }
                // The two State objects are swapped so the next read reuses the old object and the
                // current state becomes the previous one.
                _controllerState = ocontrollerState;
                _previousControllerState = tmpControllerState;
            }
        }
    }

    // documentation inherited from interface SteamServerCallback
    public void steamServersConnected ()
    {
    }

    // documentation inherited from interface SteamServerCallback
    public void steamServersDisconnected ()
    {
    }

    // documentation inherited from interface MicroTxnCallback
    public void microTxnAuthorizationResponse (int appId, long orderId, boolean authorized)
    {
        // notify the server of the authorization
        Client client = _ctx.getClient();
        if (client.isLoggedOn()) {
            client.aR(BillingService.class).respondToMicroTxnRequest(
                orderId, authorized, new ChatEntryListener(_ctx, "steam"));
        } else {
            log.warning("Received Steam microtransaction response, but not logged on.",
                "appId", appId, "orderId", orderId, "authorized", authorized);
        }
    }

    @Override
    public void p2pSessionRequest (long steamId)
    {
        // accept the request if it comes from a party member
        if (partyObject == null || !_ctx.getSoundManager().isInitialized()) {
            return;
        }
        for (PartyMember member : partyObject.members) {
            if (member.steamId == steamId) {
                SteamNetworking.acceptP2PSessionWithUser(steamId);
                break;
            }
        }
    }

    // documentation inherited from interface GameOverlayActivationCallback
    public void gameOverlayActivated (boolean activate)
    {
        _overlayActive = activate;
    }

    public void bi (String accountName)
    {
        boolean loggedOn = isSteamLoggedOn();
        Client client = _ctx.getClient();

        // if we are logged on, pass it along to the server
        if (loggedOn && _ctx.getPlayerObject().knight != null) {
            client.aR(SteamService.class).verifyAccount(
                accountName, new ChatEntryListener(_ctx, "steam"));

        } else {
            _accountName = accountName;
            if (!loggedOn && client.isLoggedOn()) {
                client.setCredentials(new ProjectXCredentials(SteamUser.getSteamID()));
                client.D(false);
            }
        }
    }

    public void aJ (int id)
    {
        if (!isSteamLoggedOn()) {
            return;
        }
        Client client = _ctx.getClient();
        client.aR(SteamService.class).dlcInstalled(id);
    }

    @Override // documentation inherited from interface PrefObserver
    public void onPrefsChanged ()
    {
        long mask = 0;
        ControlMap controls = ControlMap.getInstance();
        for (Integer controlId : ProjectXPrefs.getBindings(Command.TOGGLE_CONTROLLER_MODE)) {
            if (controls.isControllerControl(controlId)) {
                // Each controller binding for the toggle command sets one bit, indexed by its
                // control index, in the 64-bit mask.
                mask |= 1L << controls.getControlIndex(controlId);
            }
        }
        _controllerMask = mask;
    }

    @Override // documentation inherited
    public void c (Client client)
    {
        super.c(client);

        boolean loggedOn = isSteamLoggedOn();
        if (loggedOn) {
            client.aR(SteamService.class).setOfferSteamInvites(
                ProjectXPrefs.getSteamVoiceChatEnabled());
            _ctx.getPlayerObject().addListener(_attributeListener);
        }

        updateRichPresence();

        // The conversion offer appears only for non-Steam logons with Steam running, an
        // unrestricted app, and the prompt still enabled.
        if (!SteamAPI.isInitialized() || loggedOn || FeatureFlags.isRestrictedMode() ||
                !ProjectXPrefs.isPromptEnabled(ProjectXPrefs.ConfirmPrompt.OFFER_STEAM_CONVERSION)) {
            return;
        }
        new ConfirmDialog(_ctx, "steam", "m.convert_to_steam", "b.no_convert", "b.convert",
                ProjectXPrefs.ConfirmPrompt.OFFER_STEAM_CONVERSION) {
            @Override
            protected void onConfirm () {
                confirmConvert();
            }

            @Override
            protected void onCancel () {
                if (_confirmBox.isSelected()) {
                    ProjectXPrefs.setPromptEnabled(ProjectXPrefs.ConfirmPrompt.OFFER_STEAM_CONVERSION, false);
                }
            }
        }.show();
    }

    @Override // documentation inherited
    public void a (Client client)
    {
        super.a(client);

        updateRichPresence();
    }

    protected void confirmConvert ()
    {
        new SteamConvertConfirmDialog(this, _ctx, "steam", "m.confirm_convert", "m.cancel", "b.convert").show();
    }

    protected void showWhenLoggedOn ()
    {
        // log off, then submit our Steam credentials from the logon window
        Client client = _ctx.getClient();
        // The adapter removes itself once the client logs off, then sets the Steam credentials and
        // shows a logon window, which logs on with credentials already set when it is added.
        client.addClientObserver(new ClientAdapter() {
            @Override
            public void h (Client cli) {
                cli.removeClientObserver(this);
                cli.setCredentials(new ProjectXCredentials(SteamUser.getSteamID()));
                _ctx.getApp().setView(new LogonWindow(_ctx, null));
            }
        });
        // Logging off triggers the adapter above.
        client.D(false);
    }

    /**
     * Updates our rich presence keys.
     */
    protected void updateRichPresence ()
    {
        // only update if we've initialized the API
        if (!SteamAPI.isInitialized()) {
            return;
        }
        PlayerObject user = _ctx.getPlayerObject();
        // Status is blank unless logged on with Steam and both knight and whereabouts are set.
        setPresence("status",
            isSteamLoggedOn() && user.knight != null && user.whereabouts != null ?
                SocialListPanel.describeWhereabouts(_ctx, user.whereabouts) : "");
        setPresence("connect", isInGameJoinable() ? getConnectString() : "");
    }

    /**
     * Helper method to set rich presence.
     */
    private static void setPresence (String key, String value)
    {
        if (!SteamFriends.setRichPresence(key, value)) {
            log.warning("Failed to set rich presence value.", "key", key, "value", value);
        }
    }

    /**
     * Returns the string that should be passed to peers to allow them to connect to the given
     * player via the given Steam account.
     */
    private String getConnectString ()
    {
        PlayerObject user = _ctx.getPlayerObject();
        // The friend secret is hex-encoded after the knight, separated by a comma.
        return "+connect=" + user.knight + "," + Long.toHexString(user.steamFriendSecret);
    }

    /**
     * Updates our state with regard to party voice chat.
     */
    protected void updatePartyVoice ()
    {
        // determine whether anyone else in the party has a steam id
        boolean partyVoiceActive = isSteamLoggedOn() && ProjectXPrefs.getSteamVoiceChatEnabled() &&
            partyObject != null && _ctx.getSoundManager().isInitialized();
        if (partyVoiceActive) {
            int myBodyOid = _ctx.getPlayerObject().getOid();
            partyVoiceActive = false;
            for (PartyMember member : partyObject.members) {
                if (member.steamId != 0 && member.playerOid != myBodyOid) {
                    partyVoiceActive = true;
                    break;
                }
            }
        }

        // determine whether we should be recording
        boolean recording = partyVoiceActive && (!ProjectXPrefs.getSteamPushToTalk() || _speaking);

        // update if necessary
        if (_partyVoiceActive != partyVoiceActive || _recording != recording) {
            _partyVoiceActive = partyVoiceActive;
            // Recording starts or stops only on change; starting resets the "data received" flag.
            if (_recording != recording) {
                _recording = recording;
                if (recording) {
                    SteamUser.startVoiceRecording();
                    _voiceDataReceived = false;
                } else {
                    SteamUser.stopVoiceRecording();
                }
            }
            notifyObservers();
        }
    }

    /**
     * Notifies our observers of a state change.
     */
    protected void notifyObservers ()
    {
        _observers.apply(new ObserverList.ObserverOp() {
            public boolean apply (Object listener) {
                ((SteamStateListener)listener).stateChanged();
                return true;
            }
        });
    }

    /**
     * Converts the sample data type to a normalized float.
     */
    private static float normalizeSample (short sample)
    {
        // Divides by 22936.9 and clamps to [-1, 1]; samples beyond that magnitude saturate.
        return Math.max(-1f, Math.min(1f, sample / 22936.9f));
    }

    // documentation inherited from PartyDirector.PartyObserver
    public void partyObjectAvailable (DObject pobj)
    {
        // listen for changes to the members so that we can update the voice system
        PartyObject nobj = (PartyObject)pobj;
        // The members listener moves from the old party object to the new one so only the current
        // party triggers updates.
        if (partyObject != null) {
            partyObject.removeListener(_membersListener);
        }
        partyObject = nobj;
        if (partyObject != null) {
            partyObject.addListener(_membersListener);
        }
        updatePartyVoice();
    }

    /** Listens for changes to the party members. */
    private NamedSetAdapter<PartyMember> _membersListener = new NamedSetAdapter<PartyMember>("members") {
        @Override
        public void b (EntryAddedEvent<PartyMember> event) {
            updatePartyVoice();
        }
        @Override
        public void b (EntryRemovedEvent<PartyMember> event) {
            updatePartyVoice();
        }
        @Override
        public void b (EntryUpdatedEvent<PartyMember> event) {
            updatePartyVoice();
        }
    };

    /** Listens for attribute changes that might affect the displayed status. */
    private AttributeChangeListener _attributeListener = new AttributeChangeListener() {
        public void attributeChanged (AttributeChangedEvent event) {
            String name = event.getName();
            if (name.equals("knight") || name.equals("whereabouts")) {
                updateRichPresence();
            }
        }
    };

    /** The party object from which we get member data. */
    protected PartyObject partyObject;

    /** Do we have any party members with steam IDs? */
    protected boolean _partyVoiceActive;

    /** Are we currently recording voice data? */
    private boolean _recording, _voiceDataReceived, _muted, _speaking, _recentlyActive;

    /** The last time we sent voice data. */
    private long _lastVoiceTime;

    /** Voice sequence number for the current session. */
    private int _voiceSequence;

    /** Streams for each remote player. */
    protected Map<Long, PlayerVoiceStream> _voiceStreams = Maps.newHashMap();

    /** Whether the overlay's active. */
    private boolean _overlayActive;

    /** The Steam user account name. */
    private String _accountName;

    /** Generic context. */
    protected ProjectXContext _ctx;

    /** The Steam voice system sample rate. */
    protected int _voiceSampleRate;

    /** The voice output gain. */
    protected float _voiceGain;

    /** Interested in hearing about steam state changes. */
    private ObserverList<SteamStateListener> _observers = ObserverList.gf();

    /** Buffers used for sending/receiving party chat. */
    private IntBuffer _packetSizeBuffer = BufferUtils.createIntBuffer(1);
    private LongBuffer _senderIdBuffer = BufferUtils.createLongBuffer(1);
    private ByteBuffer _voiceBuffer = BufferUtils.createByteBuffer(8192);
    protected ByteBuffer _decodedBuffer = BufferUtils.createByteBuffer(32768),
        _packetBuffer = BufferUtils.createByteBuffer(1200);

    /** The current controller mode. */
    private ControllerMode _controllerMode;

    /** Controller input state. */
    private State _controllerState, _previousControllerState;

    /** Controller buttons that should not be masked during menu mode. */
    private long _controllerMask;

    /** The length of a single chunk of voice data (packet size minus the 8-byte header). */
    protected static final int CHUNK_SIZE = 1192;

    /** How long to preserve the "speaker" status. */
    protected static final long VOICE_ACTIVITY_THRESHOLD = 250l;
}
