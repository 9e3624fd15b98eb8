package oracle.security.datval.dvca.backend;

import java.io.File;
import java.lang.ProcessBuilder.Redirect;

import oracle.security.datval.dvca.CommandArguments;
import oracle.security.datval.dvca.DvcaSession;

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

    try
    {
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

      // force=y lets orapwd overwrite an existing password file, and nosysdba=y locks SYSDBA out.
      String[] orapwd_args =
        { orapwd_command.toString(),
         "force=y", "file=" + pwd_file_name.toString(), "nosysdba=" + (m_lock ? "y" : "n") };

      // orapwd asks for the SYS password on its standard input, so it stays out of the process list.
      Process orapwd = new ProcessBuilder(orapwd_args).redirectOutput(Redirect.INHERIT)
                                                      .redirectError(Redirect.INHERIT).start();
      orapwd.getOutputStream().write((getSession().getArgs().getSysPass() + "\n").getBytes());
      orapwd.getOutputStream().close();
      if (orapwd.waitFor() != 0)
      {
        throw new Exception(orapwd_command + " exit " + orapwd.exitValue());
      }
    }
    catch (Exception ex)
    {
      // Failures are logged and rethrown to executeTask, which records them.
      getSession().err("ORAPWD error", ex);
      throw ex;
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
   * lock true, then with lock false.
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
    (new SysdbaLockoutTask(dvsession, true)).execute("LOCKSYSDBA ON", true);
    (new SysdbaLockoutTask(dvsession, false)).execute("LOCKSYSDBA OFF", true);

  }
}
