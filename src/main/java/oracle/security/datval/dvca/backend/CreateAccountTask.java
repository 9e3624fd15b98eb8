/*
 * Builds a CREATE USER statement from the account name and password, which SQLStatementTask runs
 * on the connection it is given.
 */
package oracle.security.datval.dvca.backend;

import oracle.security.datval.dvca.DvcaSession;
import oracle.security.datval.dvca.jdbc.JdbcConnection;

/**
 * Task that creates a database account
 *
 */
public class CreateAccountTask extends SQLStatementTask
{
  public CreateAccountTask(DvcaSession session, JdbcConnection connection, String user, String password)
  {
    super(session, connection, "CREATE USER " + user + " IDENTIFIED BY " + password);
  }
}
