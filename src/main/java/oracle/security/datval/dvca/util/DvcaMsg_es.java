package oracle.security.datval.dvca.util;

import java.util.ListResourceBundle;

/**
 * Spanish texts of the password prompts; the other labels come from DvcaMsg
 *
 */
public class DvcaMsg_es extends ListResourceBundle
{
    private static final Object[][] m_contents =
    {
        { "CONNECT_SYS_PASSWORD", "Introduzca la contraseña de SYS:" },
        { "CONNECT_OWNER_PASSWORD", "Introduzca la contraseña del propietario de DV:" },
        { "CONNECT_ACCTMGR_PASSWORD", "Introduzca la contraseña del gestor de cuentas de DV:" },
    };

    /**
     * @return the label keys and their texts
     */
    protected Object[][] getContents()
    {
        return m_contents;
    }
}
