package oracle.security.datval.dvca.util;

import java.util.ListResourceBundle;

/**
 * Japanese texts of the password prompts; the other labels come from DvcaMsg
 *
 */
public class DvcaMsg_ja extends ListResourceBundle
{
    private static final Object[][] m_contents =
    {
        { "CONNECT_SYS_PASSWORD", "SYSのパスワードを入力してください:" },
        { "CONNECT_OWNER_PASSWORD", "DV所有者のパスワードを入力してください:" },
        { "CONNECT_ACCTMGR_PASSWORD", "DVアカウント管理者のパスワードを入力してください:" },
    };

    /**
     * @return the label keys and their texts
     */
    protected Object[][] getContents()
    {
        return m_contents;
    }
}
