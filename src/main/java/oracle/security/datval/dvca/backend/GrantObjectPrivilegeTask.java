package oracle.security.datval.dvca.backend;

import oracle.security.datval.dvca.DvcaSession;
import oracle.security.datval.dvca.jdbc.JdbcConnection;

/**
 * Task that grants a privilege on an object, optionally with grant option
 *
 */
public class GrantObjectPrivilegeTask extends SQLStatementTask
{
  public GrantObjectPrivilegeTask(DvcaSession session, JdbcConnection connection, String grantee, String privilege, String object, boolean grantOption)
  {
    super(session, connection, "GRANT " + privilege + " ON " + object + " TO " + grantee + (grantOption ? " WITH GRANT OPTION" : ""));
  }
}
