package oracle.security.datval.dvca.util;

import java.util.ListResourceBundle;

/**
 * Simplified Chinese texts of the password prompts; the other labels come from DvcaMsg
 *
 */
public class DvcaMsg_zh_CN extends ListResourceBundle
{
    private static final Object[][] m_contents =
    {
        { "CONNECT_SYS_PASSWORD", "输入 SYS 口令:" },
        { "CONNECT_OWNER_PASSWORD", "输入 DV 所有者口令:" },
        { "CONNECT_ACCTMGR_PASSWORD", "输入 DV 帐户管理员口令:" },
    };

    /**
     * @return the label keys and their texts
     */
    protected Object[][] getContents()
    {
        return m_contents;
    }
}
