package oracle.security.datval.dvca.util;

import java.util.ListResourceBundle;

/**
 * Italian texts of the password prompts; the other labels come from DvcaMsg
 *
 */
public class DvcaMsg_it extends ListResourceBundle
{
    private static final Object[][] m_contents =
    {
        { "CONNECT_SYS_PASSWORD", "Immettere la password di SYS:" },
        { "CONNECT_OWNER_PASSWORD", "Immettere la password del proprietario DV:" },
        { "CONNECT_ACCTMGR_PASSWORD", "Immettere la password del gestore degli account DV:" },
    };

    /**
     * @return the label keys and their texts
     */
    protected Object[][] getContents()
    {
        return m_contents;
    }
}
