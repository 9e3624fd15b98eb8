package oracle.security.datval.dvca.backend;

import oracle.security.datval.dvca.DvcaSession;
import oracle.security.datval.dvca.jdbc.JdbcConnection;

/**
 * Switches the DV protections on: enables the two DDL triggers
 * that carry them, on the owner's connection
 *
 */
public class EnableProtectionsAction extends BaseAction
{
  private boolean m_enable = true;

  public EnableProtectionsAction(DvcaSession session)
  {
    super(session);
  }

  /**
   * Constructor for the action that enables (true) or disables (false) the triggers
   */
  protected EnableProtectionsAction(DvcaSession session, boolean enable)
  {
    super(session);
    m_enable = enable;
  }

  /**
   * Enables or disables DVSYS.DV_BEFORE_DDL_TRG and DVSYS.DV_AFTER_DDL_TRG
   */
  public void execute()
    throws Exception
  {
    JdbcConnection connection = null;

    try
    {
      getSession().getArgs().clearErrors();

      connection = getSession().getOwnerConnection();

      new AlterTriggerTask(getSession(), connection, "DVSYS.DV_BEFORE_DDL_TRG", m_enable).execute("ALTER_TRIGGER_BEFORE_DDL", false);
      new AlterTriggerTask(getSession(), connection, "DVSYS.DV_AFTER_DDL_TRG", m_enable).execute("ALTER_TRIGGER_AFTER_DDL", false);
    }
    catch (Exception ex)
    {
      getSession().getArgs().addError(getGeneralExceptionKey(), ex);
      throw ex;
    }
    finally
    {
      if (connection != null)
      {
        connection.close();
      }
    }
  }

  /**
   * Returns the exception key to be used when an exception occurs.
   */
  public String getGeneralExceptionKey()
  {
    return "ERROR_ENABLE_GENERAL";
  }
}
