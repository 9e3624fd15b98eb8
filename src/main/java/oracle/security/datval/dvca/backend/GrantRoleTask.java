/*
 * Builds a GRANT statement for a role, or for a system privilege through GrantSystemPrivilegeTask;
 * SQLStatementTask runs it on the connection given.
 */
package oracle.security.datval.dvca.backend;

import oracle.security.datval.dvca.DvcaSession;
import oracle.security.datval.dvca.jdbc.JdbcConnection;

/**
 * Task that grants a role, optionally with admin option
 *
 */
public class GrantRoleTask extends SQLStatementTask
{
  public GrantRoleTask(DvcaSession session, JdbcConnection connection, String grantee, String role, boolean adminOption)
  {
    // With adminOption false nothing is appended.
    super(session, connection, "GRANT " + role + " TO " + grantee + (adminOption ? " WITH ADMIN OPTION" : ""));
  }
}
