package oracle.security.datval.dvca.util;

import java.io.BufferedReader;
import java.io.FileReader;

import oracle.security.datval.dvca.jdbc.JdbcConnection;
import oracle.security.datval.dvca.jdbc.JdbcStatement;

/**
 * Loads NLS files into the database. Each file holds one SQL statement a
 * line; blank lines and lines starting with "--" are skipped.
 *
 */
public class DvcaNLSLoader
{
    private boolean m_connected = false;

    /**
     * Connects and runs the statements of each file, then commits
     * @param args - URL, user, password, then the NLS files
     * @throws Exception
     */
    public void load(String[] args)
        throws Exception
    {
        m_connected = false;
        JdbcConnection connection = new JdbcConnection(args[0], args[1], args[2]);
        m_connected = true;

        try
        {
            for (int i = 3; i < args.length; i++)
            {
                BufferedReader reader = new BufferedReader(new FileReader(args[i]));
                try
                {
                    String line;
                    while ((line = reader.readLine()) != null)
                    {
                        line = line.trim();
                        if (line.length() == 0 || line.startsWith("--"))
                        {
                            continue;
                        }
                        JdbcStatement statement = new JdbcStatement(connection);
                        try
                        {
                            statement.prepareStatement(line);
                            statement.executeUpdate();
                        }
                        finally
                        {
                            statement.close();
                        }
                    }
                }
                finally
                {
                    reader.close();
                }
            }
            connection.commit();
        }
        finally
        {
            connection.close();
        }
    }

    /**
     * @return true if the last load got a connection
     */
    public boolean getConnected()
    {
        return m_connected;
    }
}
