package oracle.security.datval.dvca.util;

import java.util.ListResourceBundle;

/**
 * Brazilian Portuguese texts of the password prompts; the other labels come from DvcaMsg
 *
 */
public class DvcaMsg_pt_BR extends ListResourceBundle
{
    private static final Object[][] m_contents =
    {
        { "CONNECT_SYS_PASSWORD", "Informe a senha de SYS:" },
        { "CONNECT_OWNER_PASSWORD", "Informe a senha do proprietário do DV:" },
        { "CONNECT_ACCTMGR_PASSWORD", "Informe a senha do gerenciador de contas do DV:" },
    };

    /**
     * @return the label keys and their texts
     */
    protected Object[][] getContents()
    {
        return m_contents;
    }
}
