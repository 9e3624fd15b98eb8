package oracle.security.datval.dvca.util;

import java.util.ListResourceBundle;

/**
 * French texts of the password prompts; the other labels come from DvcaMsg
 *
 */
public class DvcaMsg_fr extends ListResourceBundle
{
    private static final Object[][] m_contents =
    {
        { "CONNECT_SYS_PASSWORD", "Entrez le mot de passe de SYS :" },
        { "CONNECT_OWNER_PASSWORD", "Entrez le mot de passe du propriétaire DV :" },
        { "CONNECT_ACCTMGR_PASSWORD", "Entrez le mot de passe du gestionnaire de comptes DV :" },
    };

    /**
     * @return the label keys and their texts
     */
    protected Object[][] getContents()
    {
        return m_contents;
    }
}
