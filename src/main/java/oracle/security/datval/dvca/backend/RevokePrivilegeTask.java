/*
 * Builds a REVOKE statement taking the privilege from the user, which SQLStatementTask runs on the
 * connection it is given.
 */
package oracle.security.datval.dvca.backend;

import oracle.security.datval.dvca.DvcaSession;
import oracle.security.datval.dvca.jdbc.JdbcConnection;

/**
 * Task that revokes a role or system privilege
 *
 */
public class RevokePrivilegeTask extends SQLStatementTask
{
  public RevokePrivilegeTask(DvcaSession session, JdbcConnection connection, String user, String privilege)
  {
    super(session, connection, "REVOKE " + privilege + " FROM " + user);
  }
}
