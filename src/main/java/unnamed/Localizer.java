/*
 * Loads localized messages from a properties-style resource into a static table and formats them
 * with numbered placeholders. loadLanguage tries the full locale resource, then the two-letter
 * language resource, then the default file. It parses the file with loadProperties, which handles
 * comments, line continuations, key/value separators and backslash escapes. formatMessage loads
 * the language from GameSettings on first use and replaces each {n} with args[n], returning "???"
 * for unknown keys or bad arguments. setLanguage keeps GameSettings.language in step with the
 * loaded language.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public final class Localizer
{
    /**
     * Marks that no language is loaded; setLanguage compares against it without regard to case.
     */
    private static String language = "not set";
    private static Hashtable messages;
    // the last line ended with CR: an LF right after it is the rest of that line break
    private static boolean afterCR;

    /**
     * A NullPointerException, such as from an unset GameSettings.language, is reported as failure
     * instead of propagating.
     */
    public static final boolean initDefault()
    {
        try
        {
            return loadLanguage(GameSettings.language.toString());
        }
        catch (NullPointerException e)
        {
            return false;
        }
    }

    /**
     * Returns at once if the name matches the current one. The old table is dropped before
     * loading, and if the new language fails, the previous one is loaded again.
     */
    public static final boolean setLanguage(final String language)
    {
        if (Localizer.language.equalsIgnoreCase(language))
        {
            return true;
        }

        if (messages != null)
        {
            messages.clear();
            messages = null;
        }

        if (loadLanguage(language))
        {
            Localizer.language = language;
            GameSettings.language.delete(0, GameSettings.language.length());
            GameSettings.language.append(language);
            return true;
        }

        return loadLanguage(Localizer.language);
    }

    public static final boolean loadLanguage(String language)
    {
        InputStream is = null;
        final String path = "/data/lang/messages.properties";
        // Resources are resolved through the runtime's class with an absolute path, so they are
        // looked up from the resource root.
        Class base = Runtime.getRuntime().getClass();

        try
        {
            // Example: "en-US" tries messages_en_US.properties, then messages_en.properties, then
            // messages.properties. A null or one-character language goes straight to the default
            // file.
            if (language != null && language.length() > 1)
            {
                // retrieve base name and extension
                int index = path.lastIndexOf('.');
                String name = path.substring(0, index);
                String ext = path.substring(index);
                // replace - with _ in language code
                language = language.replace('-', '_');
                // retrieve properties with language code
                is = base.getResourceAsStream(new StringBuffer().append(name).append("_").append(language).append(ext).toString());

                // if not found retrieve with just primary language code
                if (is == null)
                {
                    is = base.getResourceAsStream(new StringBuffer().append(name).append("_").append(language.substring(0, 2)).append(ext).toString());
                }
            }

            if (is == null)
            {
                // if still not found fall back to the default messages
                is = base.getResourceAsStream(path);
            }

            if (is == null)
            {
                formatArgument("error when initializing localization support, reason: {0}", new Object[] { "no messages found" });
                return false;
            }

            // Records the underscored code even when only a fallback file was found.
            Localizer.language = language;
            messages = new Hashtable();
            // loadProperties writes into messages, so the table must be created first.
            loadProperties(is);
            is.close();
        }
        catch (Exception e)
        {
            formatArgument("error when initializing localization support, reason: {0}", new Object[] { e.getMessage() });
            Localizer.language = "not set";
            return false;
        }

        return true;
    }

    public static final String getMessage(final String msg)
    {
        return formatMessage(msg, null);
    }

    /**
     * Only the outermost pair of braces is replaced, with nesting tracked in left. Example: "Score
     * {0} of {1}" with args {5, 10} gives "Score 5 of 10".
     */
    public static final String formatMessage(final String msg, final Object[] args)
    {
        String ret = null;
        String pattern = null;
        int start = -1;
        int end = 0;
        int left = 0;

        // Loads lazily on first use and returns "???" if that load fails.
        if (messages == null && !initDefault())
        {
            return "???";
        }

        StringBuffer buf = new StringBuffer();

        if ((pattern = (String)messages.get(msg)) == null)
        {
            return "???";
        }

        int len = pattern.length();

        for (int i = 0; i < len; i++)
        {
            if (pattern.charAt(i) == '{')
            {
                left++;

                if (left == 1)
                {
                    start = i;
                    buf.append(pattern.substring(end, i));
                    end = i;
                }
            }

            if (pattern.charAt(i) == '}')
            {
                if (left == 1)
                {
                    buf.append(formatArgument(pattern.substring(start + 1, i), args));
                    start = -1;
                    end = i + 1;
                }

                left--;
            }
        }

        // An unclosed brace treats all text after it as an argument index, so "a {0" with args
        // {"x"} gives "a x".
        if (left > 0)
        {
            buf.append(formatArgument(pattern.substring(start + 1), args));
        }
        else
        {
            buf.append(pattern.substring(end));
        }

        ret = new String(buf);
        return ret;
    }

    public static final void reset()
    {
        if (messages != null)
        {
            messages.clear();
            messages = null;
        }

        language = "not set";
    }

    /**
     * Skips blank lines and lines whose first non-whitespace character is # or !. Every other line
     * becomes one key/value pair, and a later duplicate key replaces an earlier one.
     */
    private static synchronized void loadProperties(final InputStream is)
        throws IOException
    {
        String line = null;
        InputStreamReader reader = new InputStreamReader(is, "UTF-8");

        while ((line = readLine(reader)) != null)
        {
            if (line.length() > 0)
            {
                int len = line.length();
                int i = 0;
                boolean feof = true;

                for (i = 0; i < len; i++)
                {
                    if (" \t\r\n\f".indexOf(line.charAt(i)) == -1)
                    {
                        feof = false;
                        break;
                    }
                }

                if (feof)
                {
                    continue;
                }

                char ch;

                if ((ch = line.charAt(i)) != '#' && ch != '!')
                {
                    // An odd trailing backslash joins the next line, with its leading whitespace
                    // stripped; at end of input an empty string is joined instead.
                    while (endsWithContinuation(line))
                    {
                        String nl = null;

                        if ((nl = readLine(reader)) == null)
                        {
                            nl = "";
                        }

                        // len is refreshed after each join, so only the final backslash is
                        // removed.
                        String line2 = line.substring(0, len - 1);

                        int start;
                        for (start = 0; start < nl.length() &&
                             " \t\r\n\f".indexOf(nl.charAt(start)) != -1;
                             start++) {}

                        String nl2 = nl.substring(start, nl.length());
                        line = new String(new StringBuffer().append(line2).append(nl2).toString());
                        len = line.length();
                    }

                    int k = i;

                    // The key ends at the first unescaped separator or whitespace; a backslash
                    // skips the next character, so "a\=b" stays in the key.
                    for (; k < len; k++)
                    {
                        if ((ch = line.charAt(k)) == '\\')
                        {
                            k++;
                        }
                        else if ("=: \t\r\n\f".indexOf(ch) != -1)
                        {
                            break;
                        }
                    }

                    int startVal = k;

                    while (startVal < len &&
                           " \t\r\n\f".indexOf(line.charAt(startVal)) != -1)
                    {
                        startVal++;
                    }

                    // At most one = or : is consumed, with whitespace allowed on either side.
                    if (startVal < len && "=:".indexOf(line.charAt(startVal)) != -1)
                    {
                        startVal++;
                    }

                    while (startVal < len &&
                           " \t\r\n\f".indexOf(line.charAt(startVal)) != -1)
                    {
                        startVal++;
                    }

                    String key = line.substring(i, k);
                    // k equal to len means the line had no separator, so the value is empty.
                    String val = (k < len ? line.substring(startVal, len) : "");
                    key = unescape(key);
                    val = unescape(val);
                    messages.put(key, val);
                }
            }
        }
    }

    /**
     * Reads one line ended by CR, LF or CRLF. afterCR persists across calls, so the LF of a CRLF
     * is skipped at the start of the next call. An empty line mid-file returns "", and null comes
     * back only at end of input with nothing collected.
     */
    private static String readLine(final InputStreamReader r)
        throws IOException
    {
        StringBuffer buf = new StringBuffer("");
        int chi = 0;

        while ((chi = r.read()) != -1)
        {
            if ((char)chi == '\n' && afterCR)
            {
                afterCR = false;
                continue;
            }

            afterCR = (char)chi == '\r';

            if ((char)chi == '\r' || (char)chi == '\n')
            {
                return buf.toString();
            }

            buf.append((char)chi);
        }

        if (buf.length() > 0)
        {
            return buf.toString();
        }
        else
        {
            return null;
        }
    }

    /**
     * Counts trailing backslashes: an odd count means the last one escapes the line end, while
     * "a\\" ends in a literal backslash and does not continue.
     */
    private static boolean endsWithContinuation(final String s)
    {
        int count = 0;

        for (int i = s.length() - 1; i >= 0 && s.charAt(i--) == '\\';
             count++) {}

        return count % 2 == 1;
    }

    private static String unescape(final String s)
    {
        int len = s.length();
        StringBuffer outBuffer = new StringBuffer(len);
        int i = 0;

        while (i < len)
        {
            char ch;

            if ((ch = s.charAt(i++)) == '\\')
            {
                if ((ch = s.charAt(i++)) == 'u')
                {
                    int value = 0;

                    for (int k = 0; k < 4; k++)
                    {
                        switch (ch = s.charAt(i++))
                        {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                value = (value << 4) + ch - '0';

                                break;

                            case 'a':
                            case 'b':
                            case 'c':
                            case 'd':
                            case 'e':
                            case 'f':
                                value = (value << 4) + 10 + ch - 'a';

                                break;

                            case 'A':
                            case 'B':
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'F':
                                value = (value << 4) + 10 + ch - 'A';

                                break;

                            default:
                                return "???";
                        }
                    }

                    outBuffer.append((char)value);
                    continue;
                }
                else if (ch == 't')
                {
                    ch = '\t';
                }
                else if (ch == 'r')
                {
                    ch = '\r';
                }
                else if (ch == 'n')
                {
                    ch = '\n';
                }
                else if (ch == 'f')
                {
                    ch = '\f';
                }

                outBuffer.append(ch);
            }
            else
            {
                outBuffer.append(ch);
            }
        }

        return outBuffer.toString();
    }

    /**
     * Parses s as a decimal index and returns the text of that argument. It returns "???" for a
     * non-number, an index out of range, a null array or a null element.
     */
    private static String formatArgument(final String s, final Object[] args)
    {
        String ret = null;
        int argument = 0;

        try
        {
            argument = Integer.parseInt(s);

            if (args == null || argument < 0 || argument >= args.length ||
                    args[argument] == null)
            {
                return "???";
            }

            ret = args[argument].toString();
        }
        catch (NumberFormatException e)
        {
            return "???";
        }

        return ret;
    }
}
