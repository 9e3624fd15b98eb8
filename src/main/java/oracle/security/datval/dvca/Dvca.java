/*
 * Entry point of the Database Vault Configuration Assistant: parses and validates the command
 * line, then runs one backend action chosen by the action argument ("option", "enable", "disable"
 * or "deinstall"). Each action gets a DvcaSession that holds the parsed arguments and is used for
 * console output and error reporting. Failures are caught here, the errors collected in the
 * arguments object are printed, and the JVM exits with status 2; on success startCA simply
 * returns.
 */
package oracle.security.datval.dvca;

import oracle.security.datval.dvca.backend.DeInstallShutdownTask;
import oracle.security.datval.dvca.backend.DisableProtectionsAction;
import oracle.security.datval.dvca.backend.EnableProtectionsAction;
import oracle.security.datval.dvca.backend.PostOptionAction;
import oracle.security.datval.dvca.util.StringUtil;

/**
 * The main driver of Database Vault Configuration Assistant
 *
 */
public class Dvca
{
    /**
     * Creates a new instance of Dvca
     */
    public Dvca()
    {
    }
    
    /**
     * Starts the application with input from command line
     * @param args - String[]
     * @throws Exception - Exception
     */
    public void startCA(String[] args)
        throws Exception
    {
        // Parsing must come before validation, and validateArguments must run before isValArg,
        // whose answer reflects that validation.
        CommandArguments argsObj = new CommandArguments();
        argsObj.processArguments(args);
        argsObj.validateArguments();
        boolean errorExit = false;
        
        // Arguments that fail validation skip session creation: usage and the collected errors are
        // printed and the process exits with status 2.
        if(argsObj.isValArg())
        {
            DvcaSession sess = new DvcaSession();
            sess.setArgs(argsObj);

            sess.out(StringUtil.getLabel("DVCA_START"));
            // A missing action is treated as an error: usage is printed, DVCA_STOP is still logged
            // and the exit status becomes 2.
            if(sess.getArgs().getAction() == null)
            {
                try
                {
                    argsObj.printUsage();
                    errorExit = true;
                }
                catch(Exception ex)
                {
                    sess.err(StringUtil.getLabel("DVCA_ERROR"), ex);
                }
                sess.out(StringUtil.getLabel("DVCA_STOP"));
            }
            else if(sess.getArgs().getAction().equals("option"))
            {
                try
                {
                    // Action names are matched case-sensitively, so "Enable" falls through to the
                    // invalid-action branch; on failure, the errors accumulated in the arguments
                    // are printed before ERROR_EXIT.
                    new PostOptionAction(sess).execute();
                }
                catch(Exception aex)
                {
                    sess.err(sess.getArgs().getErrorsAsString());
                    sess.err(StringUtil.getLabel("ERROR_EXIT"));
                    errorExit = true;
                }             
            }
            else if(sess.getArgs().getAction().equals("enable"))
            {
               try
               {
                    new EnableProtectionsAction(sess).execute();
               }
                catch(Exception aex)
                {
                    sess.err(sess.getArgs().getErrorsAsString());
                    sess.err(StringUtil.getLabel("ERROR_EXIT"));
                    errorExit = true;
                }             
            }
            else if(sess.getArgs().getAction().equals("disable"))
            {
               try
               {
                   new DisableProtectionsAction(sess).execute();
               }
                catch(Exception aex)
                {
                    sess.err(sess.getArgs().getErrorsAsString());
                    sess.err(StringUtil.getLabel("ERROR_EXIT"));
                    errorExit = true;
                }             
            }
            else if(sess.getArgs().getAction().equals("deinstall"))
            {
               try
               {
                   // Passing false makes BaseTask.execute rethrow a task failure, so it reaches
                   // the catch below, which prints the error the task added with addError.
                   new DeInstallShutdownTask(sess).execute("DEINSTALL", false);
               }
                catch(Exception aex)
                {
                    sess.err(sess.getArgs().getErrorsAsString());
                    sess.err(StringUtil.getLabel("ERROR_EXIT"));
                    errorExit = true;
                }             
            }
            else
            {
                // The unrecognised action text is appended to the label so the user sees what was
                // typed.
                sess.err(StringUtil.getLabel("ERROR_INVALID_ACTION")+sess.getArgs().getAction());
                errorExit = true;
            }
            
            // Only an error path calls System.exit; a successful action returns normally to main.
            if(errorExit)
            {
                System.exit(2);
            }
        }
        else
        {
            argsObj.printUsage();
            argsObj.printErrors();
            System.exit(2);
        }    
    }
    
      /**
       * Exceptions from startCA, such as those from argument parsing, propagate out of main.
       */
      public static void main(String[] args) throws Exception{
	   Dvca d = new Dvca();
	   d.startCA(args);
      }
}
