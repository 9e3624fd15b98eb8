package oracle.security.datval.dvca.jdbc;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

/**
 * A database connection with auto-commit off
 *
 */
public class JdbcConnection
{
    private static final String DRIVER = "oracle.jdbc.driver.OracleDriver";

    private Connection m_connection;

    /**
     * Opens a connection with the given properties (user, password, internal_logon)
     * @param url - String
     * @param props - Properties
     * @throws Exception
     */
    public JdbcConnection(String url, Properties props)
        throws Exception
    {
        Class.forName(DRIVER);
        m_connection = DriverManager.getConnection(url, props);
        m_connection.setAutoCommit(false);
    }

    /**
     * Opens a connection as the given user
     * @param url - String
     * @param user - String
     * @param password - String
     * @throws Exception
     */
    public JdbcConnection(String url, String user, String password)
        throws Exception
    {
        Class.forName(DRIVER);
        m_connection = DriverManager.getConnection(url, user, password);
        m_connection.setAutoCommit(false);
    }

    /**
     * @return the underlying connection
     */
    public Connection getConnection()
    {
        return m_connection;
    }

    public void commit()
        throws Exception
    {
        m_connection.commit();
    }

    public void rollback()
        throws Exception
    {
        m_connection.rollback();
    }

    public void close()
        throws Exception
    {
        m_connection.close();
    }

    /**
     * Builds the bequeath URL that starts the Oracle home's server program
     * for the given SID, e.g.
     * jdbc:oracle:oci:@(DESCRIPTION=(ADDRESS=(PROTOCOL=beq)(PROGRAM=/oh/bin/oracle)(ENVS='ORACLE_HOME=/oh,ORACLE_SID=orcl')))
     * @param oracleHome - String
     * @param service - String
     * @return String
     */
    public static String getBequethUrl(String oracleHome, String service)
    {
        StringBuffer url = new StringBuffer("jdbc:oracle:oci:@(DESCRIPTION=(ADDRESS=(PROTOCOL=beq)(PROGRAM=");
        url.append(oracleHome);
        url.append(File.separator);
        url.append("bin");
        url.append(File.separator);
        url.append("oracle)(ENVS='ORACLE_HOME=");
        url.append(oracleHome);
        url.append(",ORACLE_SID=");
        url.append(service);
        url.append("')))");
        return url.toString();
    }
}
