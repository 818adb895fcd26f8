/*
 * Parses one configuration line at a time into a command word and space-separated argument tokens,
 * held in static state that the next* readers consume in order. load fills command, arguments and
 * tokens and rewinds the read cursor. Each following call to nextToken, nextInt, nextFloat,
 * nextVector or nextColor then takes the next token. Once the tokens run out, these readers yield
 * an empty string or zero rather than throwing. Because all state is static, only one line can be
 * parsed at a time, and reset clears it. split and splitAny are general helpers that work on any
 * string.
 */
package unnamed;

import java.util.Vector;

public final class ConfigTokenizer
{
    public static String command;
    public static String arguments;
    /**
     * Tokens of the current arguments, or null when the line had none; tokenIndex is the position
     * of the next token to hand out and can run past the end.
     */
    private static String[] tokens;
    private static int tokenIndex;

    private ConfigTokenizer() {}

    public static final void reset()
    {
        command = null;
        arguments = null;

        if (tokens != null)
        {
            for (int i = 0; i < tokens.length; i++)
            {
                tokens[i] = null;
            }

            tokens = null;
        }

        tokenIndex = 0;
    }

    /**
     * Returns false for a line that is empty once the comment is removed and it is trimmed,
     * leaving command and arguments as empty strings. Example: "spawn 1 2 3 // x" gives command
     * "spawn", arguments "1 2 3" and tokens {"1","2","3"}.
     */
    public static final boolean load(String in)
    {
        tokenIndex = 0;

        if ((in = stripComment(in)).length() == 0)
        {
            command = new String();
            arguments = new String();
            tokens = null;
            return false;
        }

        command = firstWord(in);
        arguments = restOfLine(in);

        if (arguments.length() != 0)
        {
            // Runs of spaces produce no empty tokens, because split drops zero-length pieces.
            tokens = split(arguments, " ");
        }
        else
        {
            tokens = null;
        }

        return true;
    }

    /**
     * Everything from the first "//" onward is dropped, so a "//" inside a value also cuts the
     * line there.
     */
    public static final String stripComment(String in)
    {
        int commentIndex = in.indexOf("//");

        if (commentIndex != -1)
        {
            in = in.substring(0, commentIndex);
        }

        return in.trim();
    }

    public static final int tokenCount()
    {
        if (tokens == null)
        {
            return 0;
        }

        return tokens.length;
    }

    /**
     * Counts all tokens loaded for the line, not those still unread, so it stays true after tokens
     * have been consumed.
     */
    public static final boolean hasTokens(final int n)
    {
        int count = 0;

        if ((count = tokenCount()) < n)
        {
            return false;
        }

        return true;
    }

    /**
     * Java evaluates the index before the bounds and null checks, so tokenIndex advances even on a
     * failed read, which then returns an empty string.
     */
    public static final String nextToken()
    {
        String next = null;

        try
        {
            next = tokens[tokenIndex++];
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            next = new String();
        }
        catch (NullPointerException e)
        {
            next = new String();
        }

        return next;
    }

    /**
     * An empty or non-numeric token yields 0, so a missing coordinate reads as zero.
     */
    public static final float nextFloat()
    {
        float f = 0.0F;

        try
        {
            f = Float.parseFloat(nextToken());
        }
        catch (NumberFormatException e)
        {
            f = 0.0F;
        }

        return f;
    }

    public static final int nextInt()
    {
        int i = 0;

        try
        {
            i = Integer.parseInt(nextToken());
        }
        catch (NumberFormatException e)
        {
            i = 0;
        }

        return i;
    }

    /**
     * Consumes three tokens as x, y and z, and fixes w at 1.
     */
    public static final Vector4 nextVector()
    {
        return new Vector4(nextFloat(), nextFloat(), nextFloat(), 1.0F);
    }

    /**
     * Reads a hexadecimal color with an optional 0x prefix. A six-digit value gets a full alpha
     * byte, so "0xFF8000" becomes 0xFFFF8000. An eight-digit value keeps its own alpha. An
     * unparsable value gives 0, or 0xFF000000 if it was six characters long.
     */
    public static final int nextColor()
    {
        String str = nextToken();

        if (str == null)
        {
            return 0;
        }

        if (str.startsWith("0x") || str.startsWith("0X"))
        {
            str = str.substring(2);
        }

        int i = 0;

        try
        {
            // Parsed as a long so that eight digits with the top bit set, such as FF000000, fit;
            // the cast then keeps the low 32 bits.
            i = (int)Long.parseLong(str, 16);
        }
        catch (NumberFormatException e) {}

        if (str.length() == 6)
        {
            return 255 << 24 | i;
        }

        return i;
    }

    /**
     * With no space, or a space at position 0, the whole text is the word.
     */
    private static String firstWord(final String text)
    {
        String word = null;
        int spaceStart = 0;

        if ((spaceStart = text.indexOf(" ")) > 0)
        {
            word = text.substring(0, spaceStart);
        }
        else
        {
            word = text;
        }

        return word;
    }

    /**
     * Returns the text after the first space, or an empty string when there is no space or the
     * space is the last character.
     */
    private static String restOfLine(final String text)
    {
        String line = null;
        int spaceStart = 0;

        if ((spaceStart = text.indexOf(" ")) > 0 &&
                spaceStart != text.length() - 1)
        {
            line = text.substring(spaceStart + 1, text.length());
        }
        else
        {
            line = new String();
        }

        return line;
    }

    /**
     * Splits on the whole delim string, drops empty pieces, and returns null rather than an empty
     * array when nothing remains. Example: split("a  b", " ") gives {"a","b"}, and split("", " ")
     * gives null.
     */
    public static final String[] split(final String str, final String delim)
    {
        Vector v = new Vector();
        int currentPos = 0;
        int max = 0;

        while (max != str.length())
        {
            if ((max = str.indexOf(delim, currentPos)) == -1)
            {
                max = str.length();
            }

            try
            {
                String token = str.substring(currentPos, max);

                if (token.length() != 0)
                {
                    v.addElement(token);
                }
            }
            catch (IndexOutOfBoundsException e) {}

            currentPos = max + delim.length();
        }

        String[] tokens = null;

        if ((max = v.size()) > 0)
        {
            tokens = new String[max];

            for (int k = 0; k < max; k++)
            {
                tokens[k] = (String)v.elementAt(k);
            }

            v.removeAllElements();
        }

        return tokens;
    }

    /**
     * Cuts after each occurrence of any character in delim, keeping that character at the end of
     * its piece. Example: splitAny("a,b;c", ",;") gives {"a,","b;","c"}.
     */
    public static final String[] splitAny(final String str, final String delim)
    {
        Vector v = new Vector();
        int currentPos = 0;
        int max = 0;

        while (currentPos != str.length())
        {
            max = str.length();

            for (int i = 0; i < delim.length(); i++)
            {
                int delimPos = str.indexOf(delim.charAt(i), currentPos);

                // The earliest delimiter among all candidate characters wins, and the +1 keeps it
                // inside the current piece.
                if (delimPos != -1 && delimPos < max)
                {
                    max = delimPos + 1;
                }
            }

            try
            {
                String token = str.substring(currentPos, max);

                if (token.length() != 0)
                {
                    v.addElement(token);
                }
            }
            catch (IndexOutOfBoundsException e) {}

            currentPos = max;
        }

        String[] tokens = null;

        if ((max = v.size()) > 0)
        {
            tokens = new String[max];

            for (int k = 0; k < max; k++)
            {
                tokens[k] = (String)v.elementAt(k);
            }

            v.removeAllElements();
        }

        return tokens;
    }
}
