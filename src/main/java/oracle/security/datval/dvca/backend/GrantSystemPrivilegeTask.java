package oracle.security.datval.dvca.backend;

import oracle.security.datval.dvca.DvcaSession;
import oracle.security.datval.dvca.jdbc.JdbcConnection;

/**
 * Task that grants a system privilege, optionally with admin option
 *
 */
public class GrantSystemPrivilegeTask extends GrantRoleTask
{
  public GrantSystemPrivilegeTask(DvcaSession session, JdbcConnection connection, String grantee, String privilege, boolean adminOption)
  {
    super(session, connection, grantee, privilege, adminOption);
  }
}
