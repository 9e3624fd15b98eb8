/*
 * Stand-in for the vendor's assistants library (not its code): an Oracle home folder.
 */
package oracle.sysman.assistants.util;

public class OracleHome
{
    private String m_path;

    public OracleHome(String path)
    {
        m_path = path;
    }

    public String getPath()
    {
        return m_path;
    }
}
