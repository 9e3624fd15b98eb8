package oracle.security.datval.dvca.jdbc;

import java.sql.PreparedStatement;

/**
 * A statement or call prepared on a JdbcConnection
 *
 */
public class JdbcStatement
{
    private JdbcConnection m_connection;
    private PreparedStatement m_statement;

    public JdbcStatement(JdbcConnection connection)
    {
        m_connection = connection;
    }

    public void prepareStatement(String sql)
        throws Exception
    {
        m_statement = m_connection.getConnection().prepareStatement(sql);
    }

    public void prepareCall(String sql)
        throws Exception
    {
        m_statement = m_connection.getConnection().prepareCall(sql);
    }

    /**
     * Runs the prepared statement
     * @return true once the statement ran
     * @throws Exception
     */
    public boolean execute()
        throws Exception
    {
        m_statement.execute();
        return true;
    }

    /**
     * Runs the prepared statement
     * @return the number of rows it changed
     * @throws Exception
     */
    public int executeUpdate()
        throws Exception
    {
        return m_statement.executeUpdate();
    }

    public void close()
        throws Exception
    {
        if (m_statement != null)
        {
            m_statement.close();
        }
    }
}
