package oracle.security.datval.dvca;

import oracle.security.datval.dvca.jdbc.JdbcConnection;

/**
 * Holds the command arguments of one run and hands on output and
 * connections to the actions and tasks
 *
 */
public class DvcaSession
{
    private CommandArguments m_args;

    /**
     * Creates a new instance of DvcaSession
     */
    public DvcaSession()
    {
    }

    /**
     * setter for the command arguments
     * @param args - CommandArguments
     */
    public void setArgs(CommandArguments args)
    {
        m_args = args;
    }

    /**
     * getter for the command arguments
     * @return CommandArguments
     */
    public CommandArguments getArgs()
    {
        return m_args;
    }

    /**
     * Writes a message to the console and the log file
     * @param message - String
     */
    public void out(String message)
    {
        m_args.logMessage(message);
    }

    /**
     * Writes an error message to the console and the log file
     * @param message - String
     */
    public void err(String message)
    {
        m_args.logMessage(message);
    }

    /**
     * Writes an error message with its exception to the console and the log file
     * @param message - String
     * @param e - Exception
     */
    public void err(String message, Exception e)
    {
        m_args.logErrorMessage(message, e);
    }

    /**
     * @return an open connection as SYS
     * @throws Exception
     */
    public JdbcConnection getSysConnection()
        throws Exception
    {
        return m_args.getSysConnection(false);
    }

    /**
     * @return an open connection as DVSYS
     * @throws Exception
     */
    public JdbcConnection getDVSysConnection()
        throws Exception
    {
        return m_args.getDVSysConnection(false);
    }

    /**
     * @return an open connection as the DV owner
     * @throws Exception
     */
    public JdbcConnection getOwnerConnection()
        throws Exception
    {
        return m_args.getOwnerConnection(false);
    }

    /**
     * @return an open connection as the DV account manager
     * @throws Exception
     */
    public JdbcConnection getAcctManagerConnection()
        throws Exception
    {
        return m_args.getAcctManagerConnection(false);
    }
}
