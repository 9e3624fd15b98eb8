package oracle.security.datval.dvca.util;

import java.util.ListResourceBundle;

/**
 * Traditional Chinese texts of the password prompts; the other labels come from DvcaMsg
 *
 */
public class DvcaMsg_zh_TW extends ListResourceBundle
{
    private static final Object[][] m_contents =
    {
        { "CONNECT_SYS_PASSWORD", "輸入 SYS 密碼:" },
        { "CONNECT_OWNER_PASSWORD", "輸入 DV 擁有者密碼:" },
        { "CONNECT_ACCTMGR_PASSWORD", "輸入 DV 帳戶管理員密碼:" },
    };

    /**
     * @return the label keys and their texts
     */
    protected Object[][] getContents()
    {
        return m_contents;
    }
}
