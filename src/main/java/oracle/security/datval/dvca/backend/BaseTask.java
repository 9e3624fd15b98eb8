/*
 * Common base for assistant tasks: execute logs the task label and runs the subclass's
 * executeTask, and the remaining helpers run external programs for those tasks. runCommand starts
 * a process, captures stdout and stderr into per-instance buffers and records the exit code;
 * getCommandResult, isCommandError, getCommandOutput and getCommandError then read the last run,
 * so they must be called after runCommand and before the next one. Other helpers build
 * platform-specific command names (Windows versus other systems), parse XML files, and start or
 * stop dbconsole, iSQL*Plus and the listener through OsUtils. Every helper reads the session set
 * at construction or through setSession, so it must be set before use.
 */
package oracle.security.datval.dvca.backend;

import java.io.File;
import java.net.URL;

import oracle.security.datval.dvca.DvcaSession;
import oracle.security.datval.dvca.util.StringUtil;
import oracle.sysman.assistants.util.OsUtils;
import oracle.sysman.assistants.util.OsUtilsBase;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

/**
 * BaseTask - Abstract class for implementing tasks, that should be extended in
 * order to implement a new task
 *
 */
public abstract class BaseTask
{
    /**
     * Session shared with the rest of the assistant; it supplies the parsed arguments and the
     * out/err logging used everywhere in this class.
     */
    private DvcaSession m_session;

    /**
     * Exit code of the last runCommand; it starts at 0, so isCommandError reports false before any
     * command has run.
     */
    private int m_commandResult = 0;
    /**
     * Output of the last runCommand; on failure it is replaced by a summary line (see runCommand).
     */
    private StringBuffer m_commandOutput;
    private StringBuffer m_commandError;
    
    /**
     * Creates a new instance of BaseTask
     */
    public BaseTask()
    {
    }

    /**
     * Creates a new instance of BaseTask for the given session
     * @param sess - DvcaSession
     */
    public BaseTask(DvcaSession sess)
    {
        setSession(sess);
    }
    
    /**
     * setter for session
     * @param sess - DvcaSession
     */
    public void setSession(DvcaSession sess)
    {
        m_session = sess;
    }

    /**
     * getter for session
     * @return Session
     */
    public DvcaSession getSession()
    {
        return m_session;
    }

    /**
     * Implements Task related functions
     * @param label - String
     * @param throwException - boolean; when false, a task failure is rethrown
     * @throws Exception
     */
    public void execute(String label, boolean throwException) 
        throws Exception
    {
        try
        {
            // The label is logged first so that any error below can be matched to the task that
            // started.
            getSession().out(StringUtil.getLabel("TASK_START") + " " + label);
            executeTask();
        }
        catch(Exception ex)
        {
            // The failure is always logged with the label, whether or not it is rethrown.
            getSession().err(StringUtil.getLabel("ERROR_TASK_GENERAL") + " " + label, ex);

            if(!throwException) 
            {
                throw ex;
            }
        }
    }
    
    // Should be implemented by the extending classes
    protected abstract void executeTask() throws Exception;

    /**
     * getDocument(String filePath)
     *  @param  filePath                    XML file path
     *  @return XMLDocument                 XMLDocument root node
     *  @throws Exception                   Parsing/IO/other exception
     */
    protected XMLDocument getDocument(String filePath)
        throws Exception
    {
        try
        {
            DOMParser parser = new DOMParser();
            // The path is turned into a file URL because the parser is given a URL; a missing file
            // surfaces as an exception from parse.
            URL url = new File(filePath).toURL();
            parser.setErrorStream(System.err);
            // non-validating mode
            parser.setValidationMode(0);
            parser.parse(url);
            return parser.getDocument();
        }
        catch(Exception ex)
        {
            // The error is logged with the path and then rethrown, so callers still see the
            // failure.
            getSession().err("getDocument() error "+filePath, ex);
            throw ex;
        }
    }
    
    protected String[] getDefaultEnvironment()
        throws Exception
    {
        // Builds exactly two entries, ORACLE_HOME and ORACLE_SID, the latter taken from the
        // resolved service name; when passed to Runtime.exec as envp this array becomes the
        // child's entire environment.
        String[] envs = new String[2];
        StringBuffer envBuf = new StringBuffer();
        envBuf.append("ORACLE_HOME=");
        envBuf.append(getSession().getArgs().getOracleHome());
        envs[0] = envBuf.toString();
        
        envBuf = new StringBuffer();
        envBuf.append("ORACLE_SID=");
        envBuf.append(getSession().getArgs().getResolvedService());
        envs[1] = envBuf.toString();
        
        return envs;
    }
    /**
     * Method runCommand
     * @param command String
     * @return int
     */
    public int runCommand(String command)
        throws Exception
    {
        // A null environment makes the child inherit this JVM's environment.
        return runCommand(command, null);
    }
    
    /**
     *
     * @param command String
     * @param environment String[]
     * @return int
     */
    public int runCommand(String command, String[] environment)
        throws Exception
    {
        return runCommand(command, environment, false);
    }
    /**
     *
     * @param command String
     * @param environment String[]
     * @param forceOutput boolean
     * @return int
     */
    public int runCommand(String command, String[] environment, boolean forceOutput)
        throws Exception
    {
        // -9999 marks "no result yet"; if exec throws, the exception propagates and this value
        // stays, so isCommandError reports true.
        m_commandResult = -9999;
        m_commandOutput = new StringBuffer();
        m_commandError = new StringBuffer();
        // Commands containing "getemhome" get their stderr appended to stdout on success, so
        // callers reading getCommandOutput see both streams.
        boolean getErrorOutput = (command.indexOf("getemhome") >= 0);
        Process proc = null;
        StreamCaptureThread errorThread = null;
        StreamCaptureThread captureThread = null;
        
        if(getSession().getArgs().isWindows())
        {
            // On Windows the command goes through cmd.exe /C.
            String [] cmdArgs = new String[3];
            cmdArgs[0] = "cmd.exe";
            cmdArgs[1] = "/C";
            cmdArgs[2] = command;
  
            if(environment == null)
            {
                proc = Runtime.getRuntime().exec(cmdArgs);
            }
            else
            {
                proc = Runtime.getRuntime().exec(cmdArgs, environment);
            }
        }
        else
        {
            // On other systems the single-string form of exec() splits the command on whitespace.
            if(environment == null)
            {
                proc = Runtime.getRuntime().exec(command);
            }
            else
            {
                proc = Runtime.getRuntime().exec(command, environment);
            }
        }
        // Both streams are read by capture threads while the process runs, so a full pipe cannot
        // stall it, and both threads are done before the buffers are read.
        errorThread = new StreamCaptureThread(proc.getErrorStream(), m_commandError);
        captureThread = new StreamCaptureThread(proc.getInputStream(), m_commandOutput);
        errorThread.start();
        captureThread.start();

        // waitFor blocks until the process ends; the joins that follow make sure the capture
        // threads have drained both streams before the buffers are read.
        m_commandResult = proc.waitFor();
        errorThread.join();
        captureThread.join();
        if(m_commandResult == 0)
        {
            if(getErrorOutput)
            {
               m_commandOutput.append(m_commandError.toString());
            }
        }
        else
        {
            // On a non-zero exit the output becomes "command,exitcode,stderr"; for example, a cp
            // that exits with 1 yields "cp a b,1," followed by cp's error text.
            m_commandOutput = new StringBuffer(command);
            m_commandOutput.append(",");
            m_commandOutput.append(m_commandResult);
            m_commandOutput.append(",");
            m_commandOutput.append(m_commandError.toString());
        }

        // Debug mode echoes the command, its output and its error text between separator lines;
        // any exception while printing is ignored.
        if(getSession().getArgs().isDebug())
        {
            try 
            {
                System.out.println("-------------------------------");
                System.out.println(command);
                System.out.println(getCommandOutput());
                System.out.println(getCommandError());
                System.out.println("-------------------------------");
            }
            catch(Exception e2)
            {
            }
        }

        return m_commandResult;
    }
    
    /**
     * Method getCommandResult
     *
     * @return int
     */
    protected int getCommandResult()
    {
        return m_commandResult;
    }

    /**
     *
     * @return true if the last command returned a non-zero result
     */
    protected boolean isCommandError()
    {
        return (m_commandResult != 0);
    }

    /**
     *
     * @return the output of the last command
     */
    protected String getCommandOutput()
    {
        // Returns an empty string rather than null when no command has run yet.
        if(m_commandOutput != null)
        {
            return m_commandOutput.toString();
        }
        else
            return "";
    }
    
    /**
     *
     * @return the error output of the last command
     */
    protected String getCommandError()
    {
        if(m_commandError != null)
        {
            return m_commandError.toString();
        }
        else
            return "";
    }

    /**
     * Copies the fromFile to the toFile.
     * @param fromFile - String 
     * @param toFile -String
     * @throws Exception  
     */
    protected void copyFile(String fromFile, String toFile)
        throws Exception
    {
        try
        {
            // With "cp " the command reads, for example, "cp /a/x /b/x"; paths are joined with
            // single spaces and not quoted.
            StringBuffer command = new StringBuffer();
            command.append(getCopyCommand());
            command.append(fromFile);
            command.append(" ");
            command.append(toFile);

            // The exit code is not checked here; only exceptions are logged, so callers wanting
            // the result must call isCommandError afterwards.
            runCommand(command.toString());
        }
        catch (Exception ex)
        {
            getSession().err("copy error '"+fromFile+"' to '"+toFile+"'", ex);
        }
    }
    
    /**
     * Checks if a file exists
     * @param path - String
     * @return - boolean
     */
    protected boolean fileExists(String path)
        throws Exception
    {
        File oFile = new File(path);
        return oFile.exists();
    }

    /**
     * startOC4J
     * @param label String
     */
    protected void startOC4J(String label)
        throws Exception
    {
        // The emctl script runs as "emctl start dbconsole", with ".bat" added on Windows; errors
        // are logged and not rethrown.
        OsUtils osUtils = OsUtilsBase.getOsUtils();
        
        try 
        {
            getSession().out(label+" start OC4J");
            String[] oc4j = new String[3];
            oc4j[0] = getSession().getArgs().getOracleHome() + File.separator + "bin" + File.separator + 
                     "emctl" + getOraScriptExtension();
            oc4j[1] = "start";
            oc4j[2] = "dbconsole";
            osUtils.execProg(oc4j,null);
        } 
        catch (Exception ex1) 
        {
            getSession().err("error start OC4J", ex1);
        }
    }          

    /**
     *
     * @param label
     * @throws java.lang.Exception
     */
    protected void stopOC4J(String label)
        throws Exception
    {
        OsUtils osUtils = OsUtilsBase.getOsUtils();
        
        try 
        {
            getSession().out(label+" stop OC4J");
            String oc4j[] = new String[3];
            // Mirrors startOC4J with "stop"; errors are logged and not rethrown, so a failed stop
            // does not halt the calling task.
            oc4j[0] = getSession().getArgs().getOracleHome() + File.separator + "bin" + File.separator + 
                      "emctl" + getOraScriptExtension();
            oc4j[1] = "stop";
            oc4j[2] = "dbconsole";
            osUtils.execProg(oc4j,null);
        } 
        catch (Exception ex1)
        {
            getSession().err("error stop OC4J", ex1);
        }
    }    

    /**
     *
     * @param label
     * @throws java.lang.Exception
     */
    protected void stopISQLPlus(String label)
        throws Exception
    {
        OsUtils osUtils = OsUtilsBase.getOsUtils();
        
        try 
        {
            getSession().out(label+" stop isqlplus");
            StringBuffer isqlplus = new StringBuffer();
            isqlplus.append(getSession().getArgs().getOracleHome());
            isqlplus.append(File.separator);
            isqlplus.append("bin");
            isqlplus.append(File.separator);
            isqlplus.append("isqlplusctl");
            isqlplus.append(getOraScriptExtension());
            String isqlplusArgs[] = new String[2];
            isqlplusArgs[0] = isqlplus.toString();
            isqlplusArgs[1] = "stop";
            // Errors from stopping iSQL*Plus are swallowed without logging, unlike the OC4J
            // helpers.
            osUtils.execProg(isqlplusArgs,null);
        }
        catch (Exception ex1) 
        {
            // failures are ignored
        }
    }
    
    /**
     * Method getExeExtension
     * 
     * @return String
     */
    protected String getExeExtension()
    {
        // ".exe" on Windows and empty elsewhere, appended to native executable names.
        return (getSession().getArgs().isWindows()) ? ".exe" : "";
    }

    /**
     * Method getOraScriptExtension
     * 
     * @return String
     */
    protected String getOraScriptExtension()
    {
        return (getSession().getArgs().isWindows()) ? ".bat" : "";
    }
    
    /**
     * Method getDVScriptExtension
     * 
     * @return  String
     */
    protected String getDVScriptExtension()
    {
        // DV scripts always carry an extension: ".bat" on Windows, ".sh" elsewhere.
        return (getSession().getArgs().isWindows()) ? ".bat" : ".sh";
    }

    /**
     * Method getDeleteCommand
     * 
     * @return  String
     */
    protected String getDeleteCommand()
    {
        return getSession().getArgs().isWindows() ? "del " : "rm ";
    }
    
    protected String getCopyCommand()
    {
        return getSession().getArgs().isWindows() ? "copy " : "cp ";
    }

    protected void controlListener(String label, boolean start)
        throws Exception
    {
        int i = 0;
        // The action word is used in the log-file name, the command arguments and the log
        // messages.
        String action = (start ? "start":"stop");
        String delCommand = getDeleteCommand();
        StringBuffer command = null;
        OsUtils osUtils = OsUtilsBase.getOsUtils();
        
        try 
        {
            command = new StringBuffer();
            command.append(getSession().getArgs().getOracleHome());
            command.append(File.separator);
            command.append("bin");
            command.append(File.separator);
            command.append("dvca_");
            command.append(action);
            command.append("_listener");
            command.append(getDVScriptExtension());
            // This path is used only to name the log file; for example, "stop" on a non-Windows
            // host gives ORACLE_HOME/bin/dvca_stop_listener.sh, which becomes
            // dvca_stop_listener.sh.log.
            String newFile = command.toString();
            
            getSession().out(label+" "+action+" RDBMS");

            // In a RAC environment the listener is controlled per node through srvctl with "-n
            // <node>"; otherwise lsnrctl is used directly.
            if(getSession().getArgs().isRacEnvironment())
            {
                command = new StringBuffer();
                command.append(getSession().getArgs().getOracleHome());
                command.append(File.separator);
                command.append("bin");
                command.append(File.separator);
                command.append("srvctl");
                command.append(getOraScriptExtension());
                
                i=0;
                String[] oparams = new String[8];
                oparams[i++] = command.toString();
                oparams[i++] = action;
                oparams[i++] = "listener";
                oparams[i++] = "-n";
                oparams[i++] = getSession().getArgs().getRacNode();
                if(getSession().getArgs().getListenerName() != null)
                {
                    // The listener name is passed only when one was given; the index i then shifts
                    // the remaining arguments down one slot.
                    oparams[i++] = getSession().getArgs().getListenerName();
                }
                if(!getSession().getArgs().isWindows())
                {
                    oparams[i++] = ">";
                    oparams[i++] = newFile+".log";
                }
                osUtils.execProg(oparams,null);
            }
            else
            {
                command = new StringBuffer();
                command.append(getSession().getArgs().getOracleHome());
                command.append(File.separator);
                command.append("bin");
                command.append(File.separator);
                command.append("lsnrctl");
                command.append(getOraScriptExtension());

                i=0;
                String[] oLparams = new String[5];
                // For example, a non-Windows stop of listener L gives: lsnrctl stop L >
                // ORACLE_HOME/bin/dvca_stop_listener.sh.log.
                oLparams[i++] = command.toString();
                oLparams[i++] = action;
                if(getSession().getArgs().getListenerName() != null)
                {
                    oLparams[i++] = getSession().getArgs().getListenerName();
                }    
                if(!getSession().getArgs().isWindows())
                {
                    oLparams[i++] = ">";
                    oLparams[i++] = newFile+".log";
                }
                osUtils.execProg(oLparams,null);
            }
        }
        catch (Exception ex1) 
        {
            // Listener failures are logged and not rethrown, so the calling task carries on.
            getSession().err("error "+action+"listener", ex1);
        }
    }
}
