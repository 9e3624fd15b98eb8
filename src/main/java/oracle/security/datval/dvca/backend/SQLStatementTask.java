package oracle.security.datval.dvca.backend;

import oracle.security.datval.dvca.DvcaSession;
import oracle.security.datval.dvca.jdbc.JdbcConnection;
import oracle.security.datval.dvca.jdbc.JdbcStatement;

/**
 * Task that runs one SQL statement on the connection it was handed
 *
 */
public class SQLStatementTask extends BaseTask
{
  private JdbcConnection m_connection;
  private String m_sql;

  public SQLStatementTask(DvcaSession session, JdbcConnection connection, String sql)
  {
    super(session);
    m_connection = connection;
    m_sql = sql;
  }

  /**
   * Runs the statement. A failure is recorded in the arguments and rethrown.
   */
  protected void executeTask()
    throws Exception
  {
    JdbcStatement statement = new JdbcStatement(m_connection);

    try
    {
      statement.prepareStatement(m_sql);
      statement.execute();
    }
    catch (Exception exception)
    {
      getSession().getArgs().addError("DVCA_ERROR", exception);
      throw exception;
    }
    finally
    {
      statement.close();
    }
  }
}
