/*
 * Builds an ALTER TRIGGER statement that SQLStatementTask runs on the connection given.
 */
package oracle.security.datval.dvca.backend;

import oracle.security.datval.dvca.DvcaSession;
import oracle.security.datval.dvca.jdbc.JdbcConnection;

/**
 * Task that enables or disables a trigger
 *
 */
public class AlterTriggerTask extends SQLStatementTask
{
  public AlterTriggerTask(DvcaSession session, JdbcConnection connection, String trigger, boolean enable)
  {
    // For example, DVSYS.DV_AFTER_DDL_TRG with enable false gives ALTER TRIGGER
    // DVSYS.DV_AFTER_DDL_TRG DISABLE.
    super(session, connection, "ALTER TRIGGER " + trigger + (enable ? " ENABLE" : " DISABLE"));
  }
}
