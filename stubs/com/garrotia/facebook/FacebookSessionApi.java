// Plain stand-in for the social network sign-in session, written from this project's callers:
// no social network is reached, so the session refuses: it has no name and no friends.
package com.garrotia.facebook;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import com.google.common.base.Function;

public class FacebookSessionApi
{
    public static final FQL.Field UID = new FQL.Field("uid");
    public static final FQL.Field NAME = new FQL.Field("name");

    /** Reads the uid of a friend's fields. */
    public static final Function<Map<FQL.Field, String>, String> FRIEND_FIELDS_TO_UID =
        new Function<Map<FQL.Field, String>, String>() {
            public String apply (Map<FQL.Field, String> fields) {
                return fields.get(UID);
            }
        };

    public FacebookSessionApi (String key, String secret, String session)
    {
    }

    public Set<Map<FQL.Field, String>> getFriendsInApp (FQL.Field... fields)
    {
        return Collections.emptySet();
    }

    public String getMyName ()
    {
        return null;
    }
}
