package oracle.security.datval.dvca.backend;

import oracle.security.datval.dvca.DvcaSession;

/**
 * BaseAction - Abstract class for the actions that Dvca runs, each a
 * sequence of tasks on one session
 *
 */
public abstract class BaseAction
{
    private DvcaSession m_session;

    public BaseAction()
    {
    }

    public BaseAction(DvcaSession session)
    {
        m_session = session;
    }

    /**
     * getter for session
     * @return DvcaSession
     */
    public DvcaSession getSession()
    {
        return m_session;
    }

    /**
     * Runs the action
     * @throws Exception
     */
    public abstract void execute() throws Exception;

    /**
     * Returns the exception key to be used when an exception occurs.
     */
    public abstract String getGeneralExceptionKey();
}
