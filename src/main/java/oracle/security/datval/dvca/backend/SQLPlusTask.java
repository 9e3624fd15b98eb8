/*
 * Runs one SQL*Plus command line, such as "@<script path> <args>", against the database through
 * SQLPlusEngine. The constructor stores the command text, and executeTask builds the final
 * command, registers ORA codes the engine should tolerate, connects as SYS with SYSDBA, runs the
 * command and then releases the engine.
 */
package oracle.security.datval.dvca.backend;

import java.io.File;

import oracle.security.datval.dvca.DvcaSession;
import oracle.sysman.assistants.util.OracleHome;
import oracle.sysman.assistants.util.sqlEngine.SQLPlusEngine;
import oracle.sysman.assistants.util.step.StepErrorHandler;

/**
 *
 * Helper class for executing generic SQL statements via SQLPlusEngine
 *
 */
public class SQLPlusTask extends BaseTask
{

  private String m_user;
  private String m_password;
  private String m_args;

  /**
   * Generic list of ignorable errors
   */
  protected void setIgnorableErrorList(StepErrorHandler errorHandler)
  {
    // Each code is added to the handler as ignorable, and the handler is attached to the engine
    // before it connects, so the list covers every statement the command runs.
    errorHandler.addIgnorableError("ORA-01921");
    errorHandler.addIgnorableError("ORA-01920");
    errorHandler.addIgnorableError("ORA-00955");
    errorHandler.addIgnorableError("ORA-00942");
    errorHandler.addIgnorableError("ORA-02303");
    errorHandler.addIgnorableError("ORA-01432");
    errorHandler.addIgnorableError("ORA-02260");
    errorHandler.addIgnorableError("ORA-02261");
    errorHandler.addIgnorableError("ORA-02275");
    errorHandler.addIgnorableError("ORA-24145");
    errorHandler.addIgnorableError("ORA-06512");
    errorHandler.addIgnorableError("ORA-00001");
    errorHandler.addIgnorableError("ORA-01952");
    errorHandler.addIgnorableError("ORA-01927");
    errorHandler.addIgnorableError("ORA-04080");
  }

  /**
   * SQLPlusTask constructor, passes DvcaSession
   */
  public SQLPlusTask(DvcaSession session, String user, String password, String args)
  {
    super(session);

    // The user name is upper-cased on the spot, so a null user throws NullPointerException here.
    m_user = user.toUpperCase();
    m_password = password;
    m_args = args;
  }

  /**
   * Executes the SQLPlusTask, establishes a connection and connects to database, executes SQL
   */
  protected void executeTask()
    throws Exception
  {
    SQLPlusEngine engine = null;
    StepErrorHandler errorHandler = new StepErrorHandler();

    try
    {
      StringBuffer commandBuffer = new StringBuffer();

      commandBuffer.append(m_args);

      // For an Oracle home H this gives H/bin/catmac followed by the script extension; on UNIX
      // ".log" is then added after it.
      String logFileName = getSession().getArgs().getOracleHome() + File.separator + "bin" + File.separator + "catmac" + getDVScriptExtension();

      // On Windows the command gets no redirect and is run as passed in.
      if (!getSession().getArgs().isWindows())
      {

        // On UNIX, we append a redirect
        // operator and the catmac log filename

        commandBuffer.append(" > ");
        commandBuffer.append(logFileName);
        commandBuffer.append(".log");

      }
      try
      {
        OracleHome orahome = new OracleHome(getSession().getArgs().getOracleHome());

        setIgnorableErrorList(errorHandler);
        engine = new SQLPlusEngine(getSession().getArgs().getResolvedService(), orahome);

        engine.setSQLErrorHandler(errorHandler);
        engine.connect("SYS", getSession().getArgs().getSysPass(), "SYSDBA");

        engine.executeSql(commandBuffer.toString());

      }
      finally
      {
        // done runs even when connect or executeSql throws, and any exception from done is
        // swallowed so it cannot replace the original failure.
        try
        {
          if (engine != null)
          {
            engine.done();
          }
        }
        catch (Exception ex)
        {
        }
      }
    }
    catch (Exception exception)
    {

      throw exception;
    }
  }
}
