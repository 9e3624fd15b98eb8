/*
 * Builds an ALTER USER ... ACCOUNT LOCK or UNLOCK statement, which SQLStatementTask runs on the
 * connection it is given.
 */
package oracle.security.datval.dvca.backend;

import oracle.security.datval.dvca.DvcaSession;
import oracle.security.datval.dvca.jdbc.JdbcConnection;

/**
 * Task that locks or unlocks a database account
 *
 */
public class LockAccountTask extends SQLStatementTask
{
  public LockAccountTask(DvcaSession session, JdbcConnection connection, String user)
  {
    // The three-argument form always locks, since it passes unlock as false.
    this(session, connection, user, false);
  }

  public LockAccountTask(DvcaSession session, JdbcConnection connection, String user, boolean unlock)
  {
    super(session, connection, "ALTER USER " + user + " ACCOUNT " + (unlock ? "UNLOCK" : "LOCK"));
  }
}
