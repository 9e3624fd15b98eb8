package oracle.security.datval.dvca.util;

import java.util.ListResourceBundle;

/**
 * Korean texts of the password prompts; the other labels come from DvcaMsg
 *
 */
public class DvcaMsg_ko extends ListResourceBundle
{
    private static final Object[][] m_contents =
    {
        { "CONNECT_SYS_PASSWORD", "SYS 비밀번호를 입력하십시오:" },
        { "CONNECT_OWNER_PASSWORD", "DV 소유자 비밀번호를 입력하십시오:" },
        { "CONNECT_ACCTMGR_PASSWORD", "DV 계정 관리자 비밀번호를 입력하십시오:" },
    };

    /**
     * @return the label keys and their texts
     */
    protected Object[][] getContents()
    {
        return m_contents;
    }
}
