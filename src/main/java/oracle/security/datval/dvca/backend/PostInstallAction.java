package oracle.security.datval.dvca.backend;

import oracle.security.datval.dvca.DvcaSession;
import oracle.security.datval.dvca.jdbc.JdbcConnection;
import oracle.security.datval.dvca.jdbc.JdbcStatement;

/**
 * Task encapsulation for DVCA post-installation configuration tasks (same for Option install)
 *
 */
public class PostInstallAction extends BaseAction
{
  /**
   * When true, execute() keeps errors already recorded and skips two things: the DVSYS password
   * change and the SYS to DVSYS to SYS round that disables the DDL triggers. PostOptionAction sets
   * it before calling execute().
   */
  private boolean m_fromOptionInstall = false;

  /**
   * Empty constructor for post-installation task
   */
  public PostInstallAction()
  {
    super();
  }

  /**
   * Constructor for post-installation task, passes DvcaSession
   */
  public PostInstallAction(DvcaSession session)
  {
    super(session);
  }

  /**
   * Sets flag for post-installation task when called from option installer 
   */
  public void setFromOptionInstall(boolean option)
  {
    m_fromOptionInstall = option;
  }

  /**
   * Synchronizes the Database Vault rules.
   */
  public void ruleSync(JdbcConnection connection)
    throws Exception
  {
    JdbcStatement statement = null;

    // Each helper commits on success, or rolls back and rethrows on failure, so no step leaves an
    // open transaction for the next one. The caller's catch still records the error.
    try
    {
      statement = new JdbcStatement(connection);
      statement.prepareCall("{ call DVSYS.DBMS_MACADM.SYNC_RULES }");

      boolean success = statement.execute();

      // The status line is written before the commit. If the commit then throws, the catch writes
      // a second RULE_SYNC line holding the exception.
      getSession().out("RULE_SYNC:" + (success ? "TRUE" : "FALSE"));
      connection.commit();
    }
    catch (Exception ex)
    {
      getSession().out("RULE_SYNC:" + ex.toString());
      connection.rollback();

      throw ex;
    }
    finally
    {
      if (statement != null)
      {
        statement.close();
      }
    }
  }

  /**
   * Enable command rules
   */
  public void enableCommandRules(JdbcConnection connection)
    throws Exception
  {
    JdbcStatement statement = null;

    try
    {
      statement = new JdbcStatement(connection);
      // There is no WHERE clause, so every row is set to 'Y', including rows already enabled. The
      // logged count covers all matched rows, not only the ones that changed.
      statement.prepareStatement("update dvsys.command_rule$ set enabled = 'Y'");

      int updateCount = statement.executeUpdate();

      getSession().out("COMMAND_RULES:" + updateCount);
      connection.commit();
    }
    catch (Exception ex)
    {
      getSession().out("COMMAND_RULES:" + ex.toString());
      connection.rollback();

      throw ex;
    }
    finally
    {
      if (statement != null)
      {
        statement.close();
      }
    }
  }

  /**
   * Gathers statistics for DVSYS objects
   */
  public void gatherStatforDVSYS(JdbcConnection connection)
    throws Exception
  {
    JdbcStatement statement = null;

    try
    {
      statement = new JdbcStatement(connection);

      statement.prepareCall("{ call dbms_stats.gather_schema_stats('DVSYS') }");
      statement.execute();

      getSession().out("GATHER_STATS for DVSYS: SUCCEEDED");
      connection.commit();
    }
    catch (Exception ex)
    {
      getSession().out("GATHER_STATS for DVSYS: " + ex.toString());
      connection.rollback();

      throw ex;
    }
    finally
    {
      if (statement != null)
      {
        statement.close();
      }
    }
  }

  /**
   * Deletes the audit records in SYS.AUD$
   */
  public void resetSeedAudit(JdbcConnection connection)
    throws Exception
  {
    JdbcStatement statement = null;

    try
    {
      statement = new JdbcStatement(connection);

      // Removes every row with no filter. The logged count is the number of rows deleted, 0 on an
      // empty table.
      statement.prepareStatement("DELETE SYS.AUD$");

      int updateCount = statement.executeUpdate();

      getSession().out("RESET:" + updateCount);
      connection.commit();
    }
    catch (Exception ex)
    {
      getSession().out("RESET:" + ex.toString());
      connection.rollback();

      throw ex;
    }
    finally
    {
      if (statement != null)
      {
        statement.close();
      }
    }
  }

  /**
   * Executes the Post-Installation terminal window tasks
   */
  public void execute()
    throws Exception
  {
    JdbcConnection connection = null;

    try
    {
      // PostOptionAction clears the error list at its own start. Clearing again here would drop
      // anything it recorded since.
      if (!m_fromOptionInstall)
      {
        getSession().getArgs().clearErrors();
      }

      // Connect as SYS/password
      connection = getSession().getSysConnection();

      // Unlock the DVSYS account
      new LockAccountTask(getSession(), connection, "DVSYS", true).execute("UNLOCK_DVSYS", false);

      String dvSysPassToUse = getSession().getArgs().getdvSysPass();

      if (!m_fromOptionInstall) 
      {
        // Runs on the SYS connection, before the switch to DVSYS below.
        new ChangePasswordTask(getSession(), connection, "DVSYS", getSession().getArgs().getOwnerPass()).execute("PASSWORD_CHANGE_DVSYS", false);

        // Disconnect from SYS and connect as DVSYS

        connection.close();
        // The two DDL triggers are disabled as DVSYS and stay off through the account and grant
        // steps. They are re-enabled near the end on a DVSYS connection.
        connection = getSession().getDVSysConnection();

        // Disable the DDL triggers

        new AlterTriggerTask(getSession(), connection, "DVSYS.DV_BEFORE_DDL_TRG", false).execute("ALTER_TRIGGER_BEFORE_DDL", true);
        new AlterTriggerTask(getSession(), connection, "DVSYS.DV_AFTER_DDL_TRG", false).execute("ALTER_TRIGGER_AFTER_DDL", false);

        // Disconnect from DVSYS and connect as SYS/password
   
        connection.close();
        // Back to SYS for the account creation and system privilege grants that follow.
        connection = getSession().getSysConnection();
      }

      // Load NLS files
      new LoadNLSTask(getSession(), dvSysPassToUse).execute("LOAD_NLS_FILES", false);

      // Create Database Vault Owner Account
      new CreateAccountTask(getSession(), connection, getSession().getArgs().getOwner(), getSession().getArgs().getOwnerPass()).execute("ACCOUNT_CREATE_OWNER", false);

      // Grant CONNECT role
      new GrantRoleTask(getSession(), connection, getSession().getArgs().getOwner(), "CONNECT", false).execute("GRANT_CONNECT_OWNER", false);

      // Grant 'ADMINISTER DATABASE TRIGGER' system privilege
      new GrantSystemPrivilegeTask(getSession(), connection, getSession().getArgs().getOwner(), "ADMINISTER DATABASE TRIGGER", false).execute("GRANT_ADMIN_DB_TRIG", false);

      // Grant 'ALTER ANY TRIGGER' system privilege
      new GrantSystemPrivilegeTask(getSession(), connection, getSession().getArgs().getOwner(), "ALTER ANY TRIGGER", false).execute("GRANT_ALTER_ANY_TRIG", false);

      // If account manager is different
      if (!getSession().getArgs().isSameAccount())
      {
        // Create Database Vault account manager
        new CreateAccountTask(getSession(), connection, getSession().getArgs().getAcctMgr(), getSession().getArgs().getAcctMgrPass()).execute("ACCOUNT_CREATE_MANAGER", false);

        // Grant CONNECT role
        new GrantRoleTask(getSession(), connection, getSession().getArgs().getAcctMgr(), "CONNECT", false).execute("GRANT_CONNECT_MANAGER", false);
      }

      // DVF gets the owner's password on every path. Its CONNECT is revoked and the account locked
      // later, on the account manager connection.
      new ChangePasswordTask(getSession(), connection, "DVF", getSession().getArgs().getOwnerPass()).execute("PASSWORD_CHANGE_DVF", false);

      // Disconnect from SYS and connect as DVSYS

      connection.close();
      // From here to the DDL trigger re-enable, any exception ends execute() with the triggers
      // still in whatever state they were left in. On the non-option path that means disabled.
      connection = getSession().getDVSysConnection();

      // Statistics for DVSYS objects
      gatherStatforDVSYS(connection);

      // Synchronize rules
      ruleSync(connection);

      // Grant DV_OWNER role (admin option)
      new GrantRoleTask(getSession(), connection, getSession().getArgs().getOwner(), "DV_OWNER", true).execute("GRANT_DV_OWNER_OWNER", false);

      // Grant SYS.DBMS_RLS execute privilege to owner with grant
      new GrantObjectPrivilegeTask(getSession(), connection, getSession().getArgs().getOwner(), "EXECUTE", "SYS.DBMS_RLS", true).execute("GRANT_DBMS_RLS_OWNER", false);

      // Grant SELECT access on "audit trail" to DV_SECANALYST
      new GrantObjectPrivilegeTask(getSession(), connection, "DV_SECANALYST", "SELECT", "DVSYS.AUDIT_TRAIL$", false).execute("GRANT_AUDIT_TRAIL", false);

      // Exactly one account receives DV_ACCTMGR with admin option. That is the owner when both are
      // the same account, otherwise the manager created above.
      if (getSession().getArgs().isSameAccount())
      {
        // Grant DV_ACCTMGR role to owner (admin option)
        new GrantRoleTask(getSession(), connection, getSession().getArgs().getOwner(), "DV_ACCTMGR", true).execute("GRANT_DV_ACCTMGR_OWNER", false);
      }
      else
      {
        // Grant DV_ACCTMGR role to manager (admin option)
        new GrantRoleTask(getSession(), connection, getSession().getArgs().getAcctMgr(), "DV_ACCTMGR", true).execute("GRANT_DV_ACCTMGR_MANAGER", false);
      }

      // Enable command rules
      enableCommandRules(connection);

      // Enable the DDL triggers

      new AlterTriggerTask(getSession(), connection, "DVSYS.DV_BEFORE_DDL_TRG", true).execute("ALTER_TRIGGER_BEFORE_DDL", false);
      // Re-enabled only after the DVSYS grants and the command_rule$ update, so those run with
      // both triggers off.
      new AlterTriggerTask(getSession(), connection, "DVSYS.DV_AFTER_DDL_TRG", true).execute("ALTER_TRIGGER_AFTER_DDL", false);

      // Disconnect from DVSYS and connect as account manager

      connection.close();
      // The revokes and locks below run as the account manager, so the DV_ACCTMGR grant above
      // comes before this switch.
      connection = getSession().getAcctManagerConnection();

      // Revoke CONNECT privilege on DVSYS and DVF user accounts
      new RevokePrivilegeTask(getSession(), connection, "DVSYS", "CONNECT").execute("REVOKE_CONNECT_DVSYS", false);
      new RevokePrivilegeTask(getSession(), connection, "DVF", "CONNECT").execute("REVOKE_CONNECT_DVF", false);

      // Lock the DVSYS and DVF accounts
      new LockAccountTask(getSession(), connection, "DVSYS").execute("LOCK_DVSYS", false);
      // This reverses the DVSYS unlock at the start. It only happens if execute() gets this far.
      new LockAccountTask(getSession(), connection, "DVF").execute("LOCK_DVF", false);

      // Disconnect from Account manager and connect as owner of product...
      connection.close();

      // The LBACSYS triggers are enabled on the Database Vault owner's connection.
      connection = getSession().getOwnerConnection();

      // Enable LBACSYS triggers.
      new AlterTriggerTask(getSession(), connection, "LBACSYS.lbac$after_drop", true).execute("ALTER_TRIGGER_LBACSYS1", false);
      new AlterTriggerTask(getSession(), connection, "LBACSYS.lbac$after_create", true).execute("ALTER_TRIGGER_LBACSYS2", false);
      new AlterTriggerTask(getSession(), connection, "LBACSYS.lbac$before_alter", true).execute("ALTER_TRIGGER_LBACSYS3", false);

      // Disconnect from owner...
      connection.close();

      // Connect as SYS again
      connection = getSession().getSysConnection();

      // Install network protections setup
      if (getExecuteNetworkProtections())
      {
        // The SYS connection opened just above stays open while this runs and is closed in
        // finally.
        new DeployDVATask(getSession()).execute("DEPLOY_DVA", true);
      }
    }
    catch (Exception ex)
    {
      getSession().getArgs().addError(getGeneralExceptionKey(), ex);
      throw ex;
    }
    finally
    {
      // Each switch closes the previous connection before reassigning it, so only the one
      // currently held is closed here. After an exception, that is whichever connection was open
      // at the time.
      if (connection != null)
      {
        connection.close();
      }
    }
  }

  /**
   * Returns true if the DeployDVA task should be executed.
   */
  public boolean getExecuteNetworkProtections()
  {
      // Always true here. Overriding it to return false skips the DeployDVA step.
      return true;
  }

  /**
   * Returns the exception key to be used when an exception occurs.
   */
  public String getGeneralExceptionKey()
  {
    return "ERROR_INSTALL_GENERAL";
  }
}
