// Stand-in for the chat filter of curse words, written from this project's callers: curse
// words (space separated, matched as whole words unless a stop word) are masked or kept by
// the mode the subclass reports.
package com.garrotia.crowd.chat.client;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.garrotia.util.Name;

public abstract class CurseFilter implements ChatFilter
{
    /** How curse words are treated. */
    public enum Mode
    {
        /** Curse words are masked with symbols. */
        COMIC,
        /** Curse words are left as they are. */
        VERNACULAR,
        /** Messages with curse words are dropped. */
        DROP;
    }

    public CurseFilter (String curseWords, String stopWords)
    {
        _curses = wordPattern(curseWords);
        _stops = wordPattern(stopWords);
    }

    /** The mode in force. */
    public abstract Mode getFilterMode ();

    public String filter (String msg, Name otherUser, boolean outgoing)
    {
        Mode mode = getFilterMode();
        if (msg == null || _curses == null || mode == Mode.VERNACULAR) {
            return msg;
        }
        StringBuffer buf = new StringBuffer();
        Matcher m = _curses.matcher(msg);
        while (m.find()) {
            if (_stops != null && _stops.matcher(m.group()).matches()) {
                continue;
            }
            if (mode == Mode.DROP) {
                return null;
            }
            m.appendReplacement(buf, mask(m.group().length()));
        }
        m.appendTail(buf);
        return buf.toString();
    }

    protected static String mask (int length)
    {
        StringBuilder buf = new StringBuilder();
        for (int ii = 0; ii < length; ii++) {
            buf.append(COMIC_CHARS.charAt(ii % COMIC_CHARS.length()));
        }
        return Matcher.quoteReplacement(buf.toString());
    }

    protected static Pattern wordPattern (String words)
    {
        if (words == null || words.trim().length() == 0) {
            return null;
        }
        StringBuilder buf = new StringBuilder("\\b(");
        String[] list = words.trim().split("\\s+");
        for (int ii = 0; ii < list.length; ii++) {
            buf.append(ii == 0 ? "" : "|").append(Pattern.quote(list[ii]));
        }
        return Pattern.compile(buf.append(")\\b").toString(), Pattern.CASE_INSENSITIVE);
    }

    protected Pattern _curses, _stops;

    protected static final String COMIC_CHARS = "!@#%&*";
}
