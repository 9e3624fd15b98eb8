package oracle.security.datval.dvca.backend;

import oracle.security.datval.dvca.DvcaSession;
import oracle.security.datval.dvca.jdbc.JdbcConnection;

/**
 * Task that sets an initialization parameter in the server parameter file.
 * The parameters are static, so they take effect at the next restart.
 *
 */
public class AlterSystemTask extends SQLStatementTask
{
  public AlterSystemTask(DvcaSession session, JdbcConnection connection, String parameter, String value)
  {
    super(session, connection, "ALTER SYSTEM SET " + parameter + " = " + value + " SCOPE=SPFILE");
  }
}
