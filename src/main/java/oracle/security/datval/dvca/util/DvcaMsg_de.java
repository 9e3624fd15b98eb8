package oracle.security.datval.dvca.util;

import java.util.ListResourceBundle;

/**
 * German texts of the password prompts; the other labels come from DvcaMsg
 *
 */
public class DvcaMsg_de extends ListResourceBundle
{
    private static final Object[][] m_contents =
    {
        { "CONNECT_SYS_PASSWORD", "SYS-Kennwort eingeben:" },
        { "CONNECT_OWNER_PASSWORD", "Kennwort des DV-Eigentümers eingeben:" },
        { "CONNECT_ACCTMGR_PASSWORD", "Kennwort des DV-Account-Managers eingeben:" },
    };

    /**
     * @return the label keys and their texts
     */
    protected Object[][] getContents()
    {
        return m_contents;
    }
}
