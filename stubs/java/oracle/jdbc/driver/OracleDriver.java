/*
 * Stand-in for the vendor's JDBC driver (not its code): accepts jdbc:oracle: URLs
 * and hands every statement to StubDatabase, the stand-in server, on the Oracle
 * home that the system property ORACLE_HOME names. Only the JDBC members the
 * project calls work; java.lang.reflect.Proxy stands for the rest.
 */
package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class OracleDriver implements Driver
{
    static
    {
        try
        {
            DriverManager.registerDriver(new OracleDriver());
        }
        catch (SQLException e)
        {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Logs on as the property "user" ("SYS as SYSDBA", or with internal_logon=sysdba)
     */
    public Connection connect(String url, Properties info)
        throws SQLException
    {
        if (!acceptsURL(url))
        {
            return null;
        }
        String user = info.getProperty("user", "");
        boolean sysdba = "sysdba".equalsIgnoreCase(info.getProperty("internal_logon"));
        int as = user.toUpperCase().indexOf(" AS SYSDBA");
        if (as > 0)
        {
            sysdba = true;
            user = user.substring(0, as);
        }
        StubDatabase db = StubDatabase.logon(System.getProperty("ORACLE_HOME"), StubDatabase.sid(url), user,
                                             info.getProperty("password"), sysdba);
        return (Connection) Handler.proxy(Connection.class, db, null);
    }

    public boolean acceptsURL(String url)
    {
        return url != null && url.startsWith("jdbc:oracle:");
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
    {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion()
    {
        return 1;
    }

    public int getMinorVersion()
    {
        return 0;
    }

    public boolean jdbcCompliant()
    {
        return false;
    }

    public Logger getParentLogger()
        throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }

    /**
     * A connection, or a statement prepared on one with its SQL
     */
    private static class Handler implements InvocationHandler
    {
        private StubDatabase m_db;
        private String m_sql;

        static Object proxy(Class<?> type, StubDatabase db, String sql)
        {
            Handler handler = new Handler();
            handler.m_db = db;
            handler.m_sql = sql;
            return Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class<?>[] { type }, handler);
        }

        public Object invoke(Object proxy, Method method, Object[] args)
            throws Throwable
        {
            String name = method.getName();
            if (name.equals("prepareStatement") || name.equals("prepareCall"))
            {
                return proxy(method.getReturnType(), m_db, (String) args[0]);
            }
            if (name.equals("executeUpdate"))
            {
                return Integer.valueOf(m_db.execute(m_sql));
            }
            if (name.equals("execute"))
            {
                m_db.execute(m_sql);
                // Here execute always returns false, so callers never get a result set. A real
                // JDBC statement returns true when its first result is one.
                return Boolean.FALSE;
            }
            // commit and rollback do nothing here. StubDatabase has already saved each statement,
            // so unlike Oracle a rollback undoes nothing.
            if (name.equals("close") || name.equals("commit") || name.equals("rollback") || name.equals("setAutoCommit"))
            {
                return null;
            }
            throw new SQLFeatureNotSupportedException(name);
        }
    }
}
