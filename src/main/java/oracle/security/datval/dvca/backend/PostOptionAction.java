package oracle.security.datval.dvca.backend;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;

import oracle.security.datval.dvca.DvcaSession;
import oracle.security.datval.dvca.jdbc.JdbcConnection;

/**
 * Encapsulation of DVCA terminal window tasks that are performed during Option installation
 *
 */
public class PostOptionAction extends BaseAction
{

  /**
   * PostOptionAction empty constructor
   */
  public PostOptionAction()
  {
  }

  /**
   * PostOptionAction constructor, passes DvcaSession
   */
  public PostOptionAction(DvcaSession session)
  {
    super(session);
  }

  /**
   * Executes utlrp.sql to validate invalid objects - SQL run through SQLPlus
   */
  public void runRecomp()
    throws Exception
  {
    // Shell prefix used to delete the generated script once SQLPlus has run it.
    String delete_file_command = getSession().getArgs().isWindows() ? "del " : "rm ";

    PrintWriter fileWriter = null;

    try
    {
      // The script is written into the Oracle home's bin directory, for example
      // "<home>/bin/catmacutlrp.sql".
      String scriptStr = getSession().getArgs().getOracleHome() + File.separator + "bin" + File.separator + "catmacutlrp.sql";

      fileWriter = new PrintWriter(new FileWriter(scriptStr));

      // The script holds two lines, "@<home>/rdbms/admin/utlrp.sql 1" and "exit", so SQLPlus ends
      // after the recompile.
      fileWriter.println(getRdbmsAdminScript("utlrp.sql 1"));
      fileWriter.println("exit");
      // Closed before SQLPlus reads the file so its content is flushed. It is nulled so finally
      // does not close it a second time.
      fileWriter.close();
      fileWriter = null;

      // Run RECOMPILE (via SQLPlus)
      SQLPlusTask sqlplus = new SQLPlusTask(getSession(), "SYS", getSession().getArgs().getSysPass(), "@" + scriptStr);

      sqlplus.execute("SQLPLUS_UTLRP", false);

      // Reached only if execute() returned normally. If it threw, the script file stays in bin.
      sqlplus.runCommand(delete_file_command + scriptStr);
    }
    catch (Exception exception)
    {
      getSession().err("SQLPLUS_UTLRP", exception);
      throw exception;
    }
    finally
    {
      try
      {
        if (fileWriter != null)
        {
          fileWriter.close();
        }
      }
      catch (Exception ex)
      {
      }
    }
  }

  /**
   * Executes the catmac.sql file for Option installation - SQL run through SQLPlus
   */
  public void runCatMac()
    throws Exception
  {
    try
    {
      StringBuffer tempStr = new StringBuffer("@");

      tempStr.append(getSession().getArgs().getOracleHome());
      tempStr.append(File.separator);
      tempStr.append("rdbms");
      tempStr.append(File.separator);
      tempStr.append("admin");
      tempStr.append(File.separator);
      // Arguments go to catmac.sql in this order: SYSTEM, TEMP, the SYS password, then the DVSYS
      // password (the owner password unless -dvsys_passwd was given).
      tempStr.append("catmac.sql SYSTEM TEMP ");
      tempStr.append(getSession().getArgs().getSysPass());
      tempStr.append(" ");
      tempStr.append(getSession().getArgs().getdvSysPass());

      (new SQLPlusTask(getSession(), "SYS", getSession().getArgs().getSysPass(), tempStr.toString())).execute("SQLPLUS_CATMAC", false);
    }
    catch (Exception exception)
    {
      getSession().err("SQLPLUS_CATMAC", exception);
      throw exception;
    }
  }

  /**
   * Simple routine to flexibly generate the command to execute the SQLPlus scripts
   */
  private String getRdbmsAdminScript(String command)
  {
    // Builds "@<home>/rdbms/admin/<command>". The command may carry arguments after a space, as in
    // "utlrp.sql 1".
    StringBuffer resultStr = new StringBuffer("@");

    resultStr.append(getSession().getArgs().getOracleHome());
    resultStr.append(File.separator);
    resultStr.append("rdbms");
    resultStr.append(File.separator);
    resultStr.append("admin");
    resultStr.append(File.separator);
    resultStr.append(command);

    return resultStr.toString();
  }

  /**
   * Executes the catols.sql file for Option installation - SQL run through SQLPlus
   */
  public void runCatOls()
    throws Exception
  {
    String delete_file_command = getSession().getArgs().isWindows() ? "del " : "rm ";

    String scriptStr = null;

    try
    {
      // The three scripts run in this order, each in its own SQLPlus session. The first failure
      // skips the rest.
      scriptStr = getRdbmsAdminScript("dbmsrlsa.sql");

      new SQLPlusTask(getSession(), "SYS", getSession().getArgs().getSysPass(), scriptStr).execute("SQLPLUS_CATOLS1", false);

      scriptStr = getRdbmsAdminScript("prvtrlsa.sql");

      new SQLPlusTask(getSession(), "SYS", getSession().getArgs().getSysPass(), scriptStr).execute("SQLPLUS_CATOLS2", false);

      scriptStr = getRdbmsAdminScript("catols.sql");

      new SQLPlusTask(getSession(), "SYS", getSession().getArgs().getSysPass(), scriptStr).execute("SQLPLUS_CATOLS3", false);
    }
    catch (Exception exception)
    {
      getSession().err("SQLPLUS_CATOLS", exception);
      throw exception;
    }
  }

  /**
   * Executes the DVCA Post Option terminal window tasks
   */
  public void execute()
    throws Exception
  {
    JdbcConnection connection = null;

    try
    {
      Connection systemConnection = null;

      // Clear current errors so that the log reflects the post-install phase only.

      getSession().getArgs().clearErrors();

      // if windows, start the Oracle service using the resolved service name, then
      // wait a minute
      //
      if (getSession().getArgs().isWindows())
      {
        // For example, resolved service ORCL gives "net start OracleServiceORCL".
        String serviceStart = "net start OracleService" + getSession().getArgs().getResolvedService();
        Process process_sc = Runtime.getRuntime().exec(serviceStart);
        process_sc.waitFor();
        // A fixed 60 000 ms pause after the net start process exits, whatever its exit status.
        Thread.sleep(60000); // wait on Oracle service start
      }

      // Restart the database services

      (new InstallRestartTask(getSession(), true, false)).execute("RESTART_SERVICES_PATCH", false);

      try
      {
        // A failure on the JDBC URL is swallowed and systemConnection stays null, which sends
        // control to the bequeath attempt below.
        Class.forName("oracle.jdbc.driver.OracleDriver");
        systemConnection = DriverManager.getConnection(getSession().getArgs().getJdbcUrl(), "SYS as SYSDBA", getSession().getArgs().getSysPass());
        systemConnection.setAutoCommit(false);
      }
      catch (Exception e)
      {
        // Retried below through the bequeath connection
      }

      // The fallback runs only when the first attempt produced no connection. Only this second
      // failure is reported and rethrown.
      if (systemConnection == null)
      {
        try
        {
          Class.forName("oracle.jdbc.driver.OracleDriver");
          systemConnection = DriverManager.getConnection(getSession().getArgs().getBequethUrl(), "SYS as SYSDBA", getSession().getArgs().getSysPass());
          systemConnection.setAutoCommit(false);
        }
        catch (Exception e2)
        {
          getSession().err("\n(**) Error connecting to database. Please ensure listener is up\n");
          throw e2;
        }
        finally
        {
          // clobber the master connection
          if (systemConnection != null) systemConnection.close();
        }
      }
      else
      {
        // The first attempt's connection is released as well.
        systemConnection.close();
      }

      // Option install: enable OLS and Database Vault
      if (getSession().getArgs().getAction().equals("option"))
      {
        // Enable ols
        runCatOls();

        // Restart services
        (new InstallRestartTask(getSession(), false, false)).execute("RESTART_SERVICES_OLS", false);

        // Enable MAC
        runCatMac();

        // Do other post-installation steps
        PostInstallAction action = new PostInstallAction(getSession());

        // The flag must be set before execute() so that the error list is kept and the DVSYS
        // password and trigger steps are skipped.
        action.setFromOptionInstall(true);
        action.execute();

        // Recompile
        runRecomp();

      }

      // Connect as SYS
      connection = getSession().getSysConnection();

      // Database Vault sets audit_sys_operations to TRUE as default.
      new AlterSystemTask(getSession(), connection, "AUDIT_SYS_OPERATIONS", "TRUE").execute("INIT_AUDIT_SYS_OPERATIONS", false);

      // Disable remote OS authentication.
      new AlterSystemTask(getSession(), connection, "REMOTE_OS_AUTHENT", "FALSE").execute("INIT_REMOTE_OS_AUTHENT", false);

      // Disable remote_os_roles.
      new AlterSystemTask(getSession(), connection, "REMOTE_OS_ROLES", "FALSE").execute("INIT_REMOTE_OS_ROLES", false);

      // Disable os_roles
      new AlterSystemTask(getSession(), connection, "OS_ROLES", "FALSE").execute("INIT_OS_ROLES", false);

      // Enable SQL/92 Security.
      new AlterSystemTask(getSession(), connection, "SQL92_SECURITY", "TRUE").execute("INIT_SQL92_SECURITY", false);

      // Ensure os_authent_prefix is set to empty string
      new AlterSystemTask(getSession(), connection, "OS_AUTHENT_PREFIX", "''").execute("INIT_OS_AUTHENT_PREFIX", false);

      // Enforce using password file and prevent external login
      new AlterSystemTask(getSession(), connection, "REMOTE_LOGIN_PASSWORDFILE", "EXCLUSIVE").execute("INIT_REMOTE_LOGIN_PASSWORDFILE", false);

      // Disable recyclebin.
      new AlterSystemTask(getSession(), connection, "RECYCLEBIN", "OFF").execute("INIT_RECYCLEBIN", false);

      // Restart the database services
      (new InstallRestartTask(getSession(), true, true)).execute("RESTART_SERVICES", false);
    }
    catch (Exception ex)
    {
      // Records the error under the general key before rethrowing, so both the caller and the
      // error list see it.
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
    return "ERROR_INSTALL_GENERAL";
  }

}
