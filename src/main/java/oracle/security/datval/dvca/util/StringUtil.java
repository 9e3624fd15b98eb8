package oracle.security.datval.dvca.util;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.ResourceBundle;

/**
 * String helpers: labels from DvcaMsg, time stamps and password decoding
 *
 */
public class StringUtil
{
    private static StringUtil m_instance = new StringUtil();

    /**
     * @return the shared instance
     */
    public static StringUtil getInstance()
    {
        return m_instance;
    }

    /**
     * Returns the text of a label in the default locale's bundle
     * @param key - String
     * @return String
     */
    public static String getLabel(String key)
    {
        return ResourceBundle.getBundle(DvcaMsg.class.getName()).getString(key);
    }

    /**
     * @return the current date and time to the second, e.g. "2026-08-01 12:30:05"
     */
    public String fromCurrentDateTimeSeconds()
    {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * Gives back a password that was given on the command line Base64-encoded
     * @param encoded - String
     * @return String
     */
    public static String d(String encoded)
    {
        return new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
    }
}
