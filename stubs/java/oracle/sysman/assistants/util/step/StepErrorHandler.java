/*
 * Stand-in for the vendor's assistants library (not its code): the list of
 * server errors that a SQLPlusEngine logs and passes over.
 */
package oracle.sysman.assistants.util.step;

import java.util.ArrayList;
import java.util.List;

public class StepErrorHandler
{
    private List<String> m_ignorable = new ArrayList<String>();

    /**
     * @param code - an error code such as "ORA-00955"
     */
    public void addIgnorableError(String code)
    {
        m_ignorable.add(code);
    }

    /**
     * @param message - a server error message, which starts with its code
     * @return true if the error's code was added as ignorable
     */
    public boolean isIgnorable(String message)
    {
        for (String code : m_ignorable)
        {
            if (message.startsWith(code))
            {
                return true;
            }
        }
        return false;
    }
}
