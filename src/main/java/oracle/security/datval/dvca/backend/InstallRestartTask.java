/*
 * Restarts the database instance through a SQL*Plus engine connected as SYS with SYSDBA. It opens
 * the instance, shuts it down if requested, restarts the listener when one is named, and opens the
 * instance again. Failures are logged and added to the argument errors but not rethrown from
 * executeTask, and the engine is released in every case.
 */
package oracle.security.datval.dvca.backend;

import oracle.security.datval.dvca.CommandArguments;
import oracle.security.datval.dvca.DvcaSession;
import oracle.sysman.assistants.util.OracleHome;
import oracle.sysman.assistants.util.sqlEngine.SQLPlusEngine;

public class InstallRestartTask extends BaseTask
{
  /**
   * When true, the default and what main uses, the instance is shut down between the two startups,
   * so it goes through a full restart.
   */
  public boolean stopInstance_ = true;
  public boolean startEM_=false;

  public InstallRestartTask ()
  {
    super();
  }

  public InstallRestartTask (DvcaSession session)
  {
    super(session);
  }

  public InstallRestartTask (DvcaSession session, boolean stopInstance, boolean startEM)
  {
    super(session);
    stopInstance_ = stopInstance;
    startEM_= startEM;
  }

  protected void executeTask () throws Exception
  {
    SQLPlusEngine engine = null;
    try
    {
      OracleHome oracleHome = new OracleHome(getSession().getArgs().getOracleHome());
      engine = new SQLPlusEngine(getSession().getArgs().getResolvedService(), oracleHome);

      // Opening first means the shutdown below acts on a running instance.
      try
      {
        engine.connect("SYS", getSession().getArgs().getSysPass(), "SYSDBA");
        engine.startup("open");
      }
      catch (Exception e)
      {
        // Exception (if seen) implies instance is started
      }


      if (stopInstance_)
      {
        engine.connect("SYS", getSession().getArgs().getSysPass(), "SYSDBA");
        engine.shutdown(0);
      }

      // The listener step runs only when a listener name was supplied, and it runs while the
      // instance is down if stopInstance_ is set.
      if (getSession().getArgs().getListenerName() != null)
      {
        controlListener("MANAGE_LISTENER", true);
      }



      getSession().out("(**) Starting database");
      try
      {
        engine.connect("SYS", getSession().getArgs().getSysPass(), "SYSDBA");
        engine.startup("open");
        getSession().out("(**) Database started");
       }
      catch (Exception e)
      {
        // Exception (if seen) implies instance is started
      }
    }
    catch (Exception e)
    {
      getSession().err("DVCA_ERROR", e);
      getSession().getArgs().addError("DVCA_ERROR",e);
    }
    finally
    {
      // done runs on success and failure alike; an error from it is only printed.
      try
      {
        if (engine != null)
        {
          engine.done();
        }
      }
      catch (Exception e)
      {
        getSession().out(new StringBuffer().append("(**) Error During Exit:").append(e.getMessage()).toString());
      }
    }
  }

  public static void main(String[] args) throws Exception
  {
    // Setup initial values
    CommandArguments commandArgs = new CommandArguments();
    DvcaSession session = new DvcaSession();
    session.setArgs(commandArgs);
    commandArgs.processArguments(args);
    InstallRestartTask irTask = new InstallRestartTask(session);
    irTask.execute("RESTART", true);

  }
}
