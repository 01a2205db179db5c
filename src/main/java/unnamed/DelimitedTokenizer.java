package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * The string tokenizer class allows an application to break a string
 * into tokens. The tokenization method is much simpler than the one
 * used by the StreamTokenizer class. The StringTokenizer methods do
 * not distinguish among identifiers, numbers, and quoted strings, nor
 * do they recognize and skip comments.
 * <p>
 * The set of delimiters (the characters that separate tokens) is
 * specified at creation time.
 */
public final class DelimitedTokenizer implements Enumeration {

    // Position where delimiter scanning started
    private int maxPosition;

    // Original string
    private String source;

    // Length of source
    private int sourceLength;

    // Number of cached remaining tokens, or -1 if not counted
    private int cachedCount;

    // Position of next character to scan or -1 if finished
    private int position;

    // Flag if position is at a delimiter
    private boolean lastWasDelimiter;

    // String including all delimiters
    private String delimiters;

    // Additional delimiters that end a token
    private String extraDelimiters;

    // Flag if delimiters are to be returned or not
    private boolean returnDelimiters;

    // Highest character used as delimiter
    private char maxDelimiterChar;

    /**
     * Constructs a string tokenizer for the specified string; the
     * extra delimiters argument is ignored.
     *
     * @param str             a string to be parsed.
     * @param delim           the delimiters.
     * @param extraDelim      ignored.
     * @exception NullPointerException if str is null.
     */
    private DelimitedTokenizer(String str, String delim, String extraDelim) {
        // The extraDelim argument is dropped, and null is passed on instead.
        this(str, delim, null, false);
    }

    /**
     * Constructs a string tokenizer for the specified string. All
     * characters in the delim and extraDelim arguments are the delimiters
     * for separating tokens. Delimiters are never returned as tokens;
     * the returnDelimiters argument is ignored.
     *
     * @param str             a string to be parsed.
     * @param delim           the delimiters.
     * @param extraDelim      the additional delimiters.
     * @param returnDelimiters ignored.
     * @exception NullPointerException if str is null.
     */
    private DelimitedTokenizer(String str, String delim, String extraDelim,
            boolean returnDelimiters) {
        // setDelimiters runs while position and sourceLength still hold their defaults.
        // maxPosition is set again below.
        setDelimiters(delim, extraDelim);
        if (str == null) {
            throw new NullPointerException();
        }
        this.source = str;
        this.sourceLength = str.length();
        this.lastWasDelimiter = false;
        // An empty string starts in the finished state (-1), so it yields no tokens.
        this.position = (sourceLength>0 ? 0 : -1);
        this.maxPosition = 0;
        this.cachedCount = -1;
        // The argument is ignored: delimiters are never returned.
        this.returnDelimiters = false;
    }

    /**
     * Constructs a string tokenizer for the specified string. 
     *
     * @param str             a string to be parsed.
     * @param delim           the delimiters.
     * @exception NullPointerException if str is null.
     */public DelimitedTokenizer(String str, String delim) {
        // This is the only public constructor. It always passes null extra delimiters and forces
        // returnDelimiters to false, so only plain delimiters apply and they are never returned as
        // tokens.
        this(str, delim, null);
    }

    /**
     * Sets delimiters. Called from constructor.
     * <p>
     * All characters in the delim and extraDelim arguments are the
     * delimiters for separating tokens.
     *
     * @param delim           the delimiters.
     * @param extraDelim      the additional delimiters.
     */
    private void setDelimiters(String delim, String extraDelim) {
        delimiters = delim;
        extraDelimiters = extraDelim;
        maxPosition =(position != -1) ? position : sourceLength;
        // The highest delimiter character lets the scans skip the indexOf lookups for any
        // character above it.
        maxDelimiterChar = (char) 0;
        for (int i = 0; delim != null && i < delim.length(); i++) {
            if (maxDelimiterChar < delim.charAt(i)) {
                maxDelimiterChar = delim.charAt(i);
            }
        }
        for (int i = 0; extraDelim != null && i < extraDelim.length(); i++) {
            if (maxDelimiterChar < extraDelim.charAt(i)) {
                maxDelimiterChar = extraDelim.charAt(i);
            }
        }
        cachedCount = -1;
    }

    /**
     * Internal tests if there are still tokens left to be read
     * from the string.
     *
     * @return  <code>true</code> if one or more tokens remain in the
     *          string; <code>false</code> otherwise.
     */
    private boolean hasMoreTokens() {
        // Check if there's anything in the cache
        if (cachedCount == 0) {
            // A count of 0 is only reached after getTokens or a run of nextToken calls. In that
            // case the answer needs no scan.
            return false;
        } else if (cachedCount>0) {
            return true;
        }
        // Save caches and position
        int cachedPosition = position;
        // This is a look-ahead: position and flag are saved and restored, so the check never
        // consumes a token.
        boolean cachedLast = lastWasDelimiter;
        // Scan until position was forwarded or error
        int forwardedPosition = position;
        boolean forwardedLast = lastWasDelimiter;
        boolean isToken = scanToken();
        // The loop stops once scanToken makes no progress, which happens only at the end of the
        // string.
        while ((forwardedPosition != position) || (forwardedLast != lastWasDelimiter)) {
            if (isToken) {
                // In case of a token restore and exit
                position = cachedPosition;
                lastWasDelimiter = cachedLast;
                return true;
            }
            // Scan to next
            forwardedPosition = position;
            forwardedLast = lastWasDelimiter;
            isToken = scanToken();
        }
        // Scanned to end of string
        position = cachedPosition;
        lastWasDelimiter = cachedLast;
        return false;
    }

    /**
     * Returns the next token from this string tokenizer.
     *
     * @return     the next token from this string tokenizer.
     * @exception  NoSuchElementException  if there are no more tokens in this
     *               tokenizer's string.
     */
    private String nextToken() {
        // Scan until position was forwarded or error
        int forwardedPosition = position;
        // Delimiter steps are skipped until a token is found, so runs of delimiters yield no empty
        // tokens. With delimiter ",", "a,,b" gives "a" then "b", and ",a," gives only "a".
        boolean forwardedLast = lastWasDelimiter;
        boolean isToken = scanToken();
        while ((forwardedPosition != position) || (forwardedLast != lastWasDelimiter)) {
            if (isToken) {
                // In case of a token return this token
                cachedCount--;
                if (lastWasDelimiter) {
                    return "";
                }
                // The token runs up to the next delimiter, or to the end of the string when
                // position is -1.
                return source.substring(forwardedPosition,
                        (position != -1) ? position : sourceLength);
            }
            // Scan to next
            forwardedPosition = position;
            forwardedLast = lastWasDelimiter;
            isToken = scanToken();
        }
        // Scanned to end of string, stop
        throw new NoSuchElementException();
    }

    /**
     * Scans forward to the match with a delimiter or a token. Returns
     * true if a token was reached and false if a delimiter was reached.
     *
     * @return   <code>true</code> if a token was reached.
     */
    private boolean scanToken() {
        // Check if at end of string and delimiters are to be returned and
        // there wasn't just a delimiter
        if (returnDelimiters && !lastWasDelimiter && ((maxPosition == position)
                || ((position == -1) && (sourceLength == maxPosition)))) {
            // returnDelimiters is always false, so this branch and the similar ones below are
            // never taken.
            if (sourceLength == maxPosition) {
                lastWasDelimiter = true;
                return true;
            }
            char ch = source.charAt(position);
            if (((ch <= maxDelimiterChar) && (delimiters != null) && (delimiters.indexOf(ch)
                    != -1)) || ((extraDelimiters != null) && (extraDelimiters.indexOf(ch)
                    != -1))) {
                lastWasDelimiter = true;
                return true;
            }
        }
        // At beginning
        if (position != -1) {
            char ch = source.charAt(position);
            // Check if delimiters are to be returned and
            // there wasn't just a delimiter
            if (returnDelimiters && !lastWasDelimiter && (position > maxPosition)) {
                char ch2 = source.charAt(position - 1);
                if ((ch <= maxDelimiterChar) && (ch2 <= maxDelimiterChar) && (
                        ((delimiters != null) && (delimiters.indexOf(ch)
                        != -1)) || ((extraDelimiters != null) && (extraDelimiters.indexOf(ch)
                        != -1))) && (((delimiters != null) && (delimiters.indexOf(ch2)
                        != -1)) || ((extraDelimiters != null) && (extraDelimiters.indexOf(ch2)
                        != -1)))) {
                    lastWasDelimiter = true;
                    return true;
                }
            }
            // Compute char forward
            int forwardPosition = -1;
            if (position < sourceLength - 1) {
                for (int i = position + 1; i < sourceLength; i++) {
                    if (((ch = source.charAt(i)) <= maxDelimiterChar) && (((delimiters != null)
                            && (delimiters.indexOf(ch)
                            != -1)) || ((extraDelimiters != null)
                            && (extraDelimiters.indexOf(ch)
                            != -1)))) {
                        forwardPosition = i;
                        break;
                    }
                }
            }
            // Check results
            ch = source.charAt(position);
            if ((ch <= maxDelimiterChar) && (((delimiters!=null) && (delimiters.indexOf(ch)
                    !=-1)) || ((extraDelimiters!=null) && (extraDelimiters.indexOf(ch)
                    !=-1)))) {
                if ((extraDelimiters != null) && (extraDelimiters.indexOf(ch)
                        != -1)) {
                    lastWasDelimiter = false;
                    // An extra-delimiter character ends the preceding token and is itself reported
                    // as a one-character token.
                    position = (position < sourceLength - 1) ? position + 1 : -1;
                    return true;
                }
                lastWasDelimiter = false;
                // A plain delimiter advances one character and reports no token.
                position = (position < sourceLength - 1) ? position + 1 : -1;
                return false;
            }
            // The token extends to the next delimiter, or to -1 when none follows.
            position = forwardPosition;
            lastWasDelimiter = false;
            return true;
        }
        // At end, check if at delimiter to be returned
        char ch;
        if (returnDelimiters && !lastWasDelimiter && (sourceLength > 0)
                && ((((ch = source.charAt(sourceLength - 1)) <= maxDelimiterChar) && (delimiters
                != null) && (delimiters.indexOf(ch)
                != -1)) || ((extraDelimiters != null) && (extraDelimiters.indexOf(ch)
                != -1)))) {
            lastWasDelimiter = true;
            return true;
        }
        return false;
    }

    /**
     * Returns the same value as the <code>hasMoreTokens</code>
     * method.
     *
     * @return  <code>true</code> if one or more tokens remain in the
     *          string; <code>false</code> otherwise.
     */
    public boolean hasMoreElements() {
        return hasMoreTokens();
    }

    /**
     * Returns the same value as the <code>nextToken</code> method,
     * except that its declared return value is <code>Object</code> rather
     * than <code>String</code>.
     *
     * @return     the next token in the string.
     * @exception  NoSuchElementException  if there are no more tokens in this
     *               tokenizer's string.
     */
    public Object nextElement() {
        return nextToken();
    }

    /**
     * Counts the remaining tokens and returns them all as an array,
     * consuming them from this tokenizer.
     *
     * @return  the remaining tokens in the string using the current
     *          delimiter set.
     */
    public String[] getTokens() {
        if (cachedCount < 0) {
            // Init cache
            int count = 0;
            // Save caches and position
            int cachedPosition = position;
            // The count is taken from the current position, so tokens already taken by nextElement
            // are not included. It is computed once and cached.
            boolean cachedLast = lastWasDelimiter;
            // Scan until position was forwarded or error
            int forwardedPosition = position;
            boolean forwardedLast = lastWasDelimiter;
            boolean isToken = scanToken();
            while ((forwardedPosition != position) || (forwardedLast != lastWasDelimiter)) {
                if (isToken) {
                    // In case of a token add to count
                    count++;
                }
                // Scan to next
                forwardedPosition = position;
                forwardedLast = lastWasDelimiter;
                isToken = scanToken();
            }
            // Scanned to end
            position = cachedPosition;
            lastWasDelimiter = cachedLast;
            cachedCount = count;
        }
        // Init array
        String[] tokens = new String[cachedCount];
        // This loop consumes every remaining token. A second call therefore returns an empty
        // array, e.g. "12;ab" with ";" gives {"12","ab"} and then {}.
        for (int i = 0; hasMoreTokens(); i++) {
            tokens[i] = nextToken();
        }
        return tokens;
    }
}
