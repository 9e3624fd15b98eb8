/*
 * Deinstall task that connects to the database as SYS with SYSDBA, stops dbconsole, shuts down the
 * database and then stops the listener, in that order. A failure is logged, recorded in the
 * command arguments and rethrown, so the caller can print it through getErrorsAsString. It can
 * also run on its own through main.
 */
package oracle.security.datval.dvca.backend;

import oracle.security.datval.dvca.CommandArguments;
import oracle.security.datval.dvca.DvcaSession;
import oracle.sysman.assistants.util.OracleHome;
import oracle.sysman.assistants.util.sqlEngine.SQLPlusEngine;

/**
 * DeInstallShutdownTask - stops dbconsole, shuts down the database and
 * stops the listener
 * 
 */
public class DeInstallShutdownTask extends BaseTask
{
    public DeInstallShutdownTask()
    {
    }

    public DeInstallShutdownTask(DvcaSession oSession)
    {
        super(oSession);
    }
    
    /**
     * Method executeTask
     * 
     * @throws Exception
     */
    protected void executeTask() 
        throws Exception
    {
        try 
        {
            // The SYS connection is made first, so a wrong password or service fails before
            // dbconsole is stopped.
            OracleHome oracleHome = new OracleHome(getSession().getArgs().getOracleHome());
            SQLPlusEngine engine = new SQLPlusEngine(getSession().getArgs().getResolvedService(),oracleHome);
            engine.connect("SYS", getSession().getArgs().getSysPass(), "SYSDBA");
            
            stopOC4J("DEINSTALL");

            engine.shutdown(0);

            // The listener is stopped last, after the database shutdown.
            controlListener("DEINSTALL", false);
        }
        catch(Exception ex)
        {
            getSession().err("DVCA_ERROR", ex);
            // Recording the error in the arguments is what lets Dvca print it after catching the
            // rethrown exception.
            getSession().getArgs().addError("DVCA_ERROR", ex);
            throw ex;
        }
    }

    /**
     *
     * @param args
     * @throws java.lang.Exception
     */
    public static void main(String[] args)
        throws Exception
    {
        CommandArguments argsObj = new CommandArguments();
        DvcaSession sess = new DvcaSession();
        sess.setArgs(argsObj);
        // Arguments are processed but not validated here, unlike Dvca.startCA.
        argsObj.processArguments(args);
        
        // Passing true means a task failure is logged but not rethrown, so main returns normally.
        new DeInstallShutdownTask(sess).execute("DEINSTALL_DV",true);
    }
}
