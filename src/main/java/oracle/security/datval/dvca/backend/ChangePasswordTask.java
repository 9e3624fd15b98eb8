package oracle.security.datval.dvca.backend;

import oracle.security.datval.dvca.DvcaSession;
import oracle.security.datval.dvca.jdbc.JdbcConnection;

/**
 * Task that changes the password of a database account
 *
 */
public class ChangePasswordTask extends SQLStatementTask
{
  public ChangePasswordTask(DvcaSession session, JdbcConnection connection, String user, String password)
  {
    super(session, connection, "ALTER USER " + user + " IDENTIFIED BY " + password);
  }
}
