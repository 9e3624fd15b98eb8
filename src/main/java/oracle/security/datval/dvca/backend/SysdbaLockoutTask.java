package oracle.security.datval.dvca.backend;

import java.io.File;

import oracle.security.datval.dvca.CommandArguments;
import oracle.security.datval.dvca.DvcaSession;
import oracle.sysman.assistants.util.OsUtils;
import oracle.sysman.assistants.util.OsUtilsBase;

/**
 * Task that recreates the password file through orapwd
 *
 */

public class SysdbaLockoutTask extends BaseTask
{
  private boolean m_lock;

  public SysdbaLockoutTask()
  {
    super();
  }

  public SysdbaLockoutTask(DvcaSession session, boolean lock)
  {
    super(session);
    m_lock = lock;
  }

  /**
   * Recreates the password file with orapwd using the SYS password
   */
  protected void runOraPwd()
    throws Exception
  {

    OsUtils myoau = OsUtilsBase.getOsUtils();

    try
    {
      getDeleteCommand();

      StringBuffer pwd_file_name = null;

      if (getSession().getArgs().isWindows())
      {
        // With service ORCL this is "<home>/database/PWDORCL.ora" on Windows and
        // "<home>/dbs/orapwORCL" elsewhere.
        pwd_file_name = new StringBuffer(getSession().getArgs().getOracleHome() + File.separator + "database" + File.separator + "PWD"
                                         + getSession().getArgs().getResolvedService() + ".ora");

      }
      else
      {
        pwd_file_name = new StringBuffer(getSession().getArgs().getOracleHome() + File.separator + "dbs" + File.separator + "orapw"
                                         + getSession().getArgs().getResolvedService());
      }

      StringBuffer orapwd_command = new StringBuffer(getSession().getArgs().getOracleHome() + File.separator + "bin" + File.separator + "orapwd"
                                                     + getExeExtension());

      // force=y lets orapwd overwrite an existing password file.
      String force_Str = "force=y";
      String[] the_commandPasswordForce =
        { orapwd_command.toString(),
         force_Str, "file=" + pwd_file_name.toString(), "password=" + getSession().getArgs().getSysPass() };

      myoau.execProg(the_commandPasswordForce, null);
    }
    catch (Exception ex)
    {
      // Failures are only logged. runOraPwd returns normally, so executeTask's catch does not
      // receive them.
      getSession().err("ORAPWD error", ex);
    }

  }

  /**
   * Executes the tasks
   */
  protected void executeTask()
    throws Exception
  {
    try
    {
      // The error is recorded both in the session output and in the argument error list before
      // rethrowing.
      runOraPwd();
    }
    catch (Exception exception)
    {
      getSession().err("DVCA_ERROR", exception);
      getSession().getArgs().addError("DVCA_ERROR", exception);
      throw exception;
    }
  }

  /**
   * Command-line entry. It parses args into a fresh session, then runs the task twice: first with
   * lock false, then with lock true.
   */
  public static void main(String[] args)
    throws Exception
  {

    CommandArguments cmdargs = new CommandArguments();
    DvcaSession dvsession = new DvcaSession();

    // The session holds this same CommandArguments object, so processArguments fills the values
    // the tasks read.
    dvsession.setArgs(cmdargs);
    cmdargs.processArguments(args);

    // Test cases
    (new SysdbaLockoutTask(dvsession, false)).execute("LOCKSYSDBA ON", true);
    (new SysdbaLockoutTask(dvsession, true)).execute("LOCKSYSDBA OFF", true);

  }
}
