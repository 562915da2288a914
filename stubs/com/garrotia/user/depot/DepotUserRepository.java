// Stand-in for the account database, written from this project's callers: accounts and their
// sessions kept through the persistence stand-in.
package com.garrotia.user.depot;

import java.security.SecureRandom;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import com.samskivert.depot.DepotRepository;
import com.samskivert.depot.PersistenceContext;
import com.samskivert.depot.PersistentRecord;
import com.samskivert.servlet.user.Password;
import com.samskivert.servlet.user.UserExistsException;
import com.samskivert.servlet.user.Username;

import com.garrotia.user.OOOUser;

public class DepotUserRepository extends DepotRepository
{
    /** The outcomes of checking whether an account may log on. */
    public enum ValidationResult
    {
        ACCOUNT_VALID, NEW_ACCOUNT_TAINTED, NO_NEW_FREE_ACCOUNT, DEADBEAT, ACCOUNT_BANNED;
    }

    public DepotUserRepository (PersistenceContext ctx)
    {
        super(ctx);
    }

    public OOOUser loadUser (int userId)
    {
        return load(OOOUser.getKey(userId));
    }

    public OOOUser loadUser (String username)
    {
        return loadUser(username, false);
    }

    /** Loads an account by name, optionally ignoring case. */
    public OOOUser loadUser (String username, boolean ignoreCase)
    {
        if (!ignoreCase) {
            return from(OOOUser.class).where(OOOUser.USERNAME.eq(username)).load();
        }
        for (OOOUser user : from(OOOUser.class).select()) {
            if (user.username.equalsIgnoreCase(username)) {
                return user;
            }
        }
        return null;
    }

    public Map<Integer, OOOUser> loadUsers (Set<Integer> userIds)
    {
        Map<Integer, OOOUser> users = new HashMap<Integer, OOOUser>();
        if (!userIds.isEmpty()) {
            for (OOOUser user : from(OOOUser.class).where(OOOUser.USER_ID.in(userIds)).select()) {
                users.put(user.userId, user);
            }
        }
        return users;
    }

    /** Creates an account; returns its id. */
    public int createUser (Username username, Password password, String email, int siteId,
        int tagId)
        throws UserExistsException
    {
        if (loadUser(username.getUsername(), true) != null) {
            throw new UserExistsException("m.user_exists");
        }
        OOOUser user = new OOOUser();
        user.username = username.getUsername();
        user.password = password.getEncrypted();
        user.email = email;
        user.siteId = siteId;
        insert(user);
        return user.userId;
    }

    /** Checks whether the account may log on from the given machine. */
    public ValidationResult validateUser (int siteId, OOOUser user, String machIdent,
        boolean newPlayer)
    {
        return user.banned ? ValidationResult.ACCOUNT_BANNED : ValidationResult.ACCOUNT_VALID;
    }

    /** Starts a session for the account, valid for the given days; returns its token. */
    public String registerSession (OOOUser user, int expireDays)
    {
        SessionRecord session = new SessionRecord();
        session.token = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        session.userId = user.userId;
        session.expires = new Timestamp(System.currentTimeMillis() + expireDays * 24L * 3600000L);
        insert(session);
        return session.token;
    }

    /** Loads the account of an unexpired session, or null. */
    public OOOUser loadUserBySession (String token)
    {
        SessionRecord session = load(SessionRecord.getKey(token));
        if (session == null || session.expires.getTime() < System.currentTimeMillis()) {
            return null;
        }
        return loadUser(session.userId);
    }

    @Override
    protected void getManagedRecords (Set<Class<? extends PersistentRecord>> classes)
    {
        classes.add(OOOUser.class);
        classes.add(SessionRecord.class);
    }

    protected static final SecureRandom RANDOM = new SecureRandom();
}
