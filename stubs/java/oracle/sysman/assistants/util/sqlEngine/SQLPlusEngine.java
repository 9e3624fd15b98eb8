/*
 * Stand-in for the vendor's SQL*Plus engine (not its code): runs scripts and
 * starts and stops the instance on StubDatabase, the stand-in server.
 */
package oracle.sysman.assistants.util.sqlEngine;

import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.List;
import java.util.regex.Pattern;

import oracle.jdbc.driver.StubDatabase;
import oracle.sysman.assistants.util.OracleHome;
import oracle.sysman.assistants.util.step.StepErrorHandler;

public class SQLPlusEngine
{
    /** Statements with a PL/SQL body, which only a line holding "/" ends */
    private static final Pattern BLOCK =
        Pattern.compile("\\s*(CREATE\\s+(OR\\s+REPLACE\\s+)?(PACKAGE|TRIGGER|PROCEDURE|FUNCTION)|BEGIN|DECLARE)\\b.*",
                        Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private String m_service;
    private OracleHome m_home;
    private StepErrorHandler m_handler = new StepErrorHandler();
    private StubDatabase m_db;

    public SQLPlusEngine(String service, OracleHome home)
    {
        m_service = service;
        m_home = home;
    }

    public void setSQLErrorHandler(StepErrorHandler handler)
    {
        m_handler = handler;
    }

    /**
     * Logs on, replacing an earlier connection
     * @param role - "SYSDBA", or null
     */
    public void connect(String user, String password, String role)
        throws SQLException
    {
        m_db = StubDatabase.logon(m_home.getPath(), StubDatabase.sid(m_service), user, password, "SYSDBA".equalsIgnoreCase(role));
    }

    public void startup(String mode)
        throws SQLException
    {
        m_db.startup(true);
    }

    public void shutdown(int mode)
        throws SQLException
    {
        m_db.startup(false);
    }

    /**
     * Runs "@<script> [args...] [> <log>]": the script's statements, with &1...&n
     * replaced by the arguments, are written to the log with their results. An
     * error the handler lists as ignorable is logged and passed over; any other
     * is thrown.
     */
    public void executeSql(String command)
        throws Exception
    {
        String[] words = command.trim().split("\\s+");
        int end = words.length;
        PrintWriter log = new PrintWriter(new OutputStreamWriter(System.out));
        for (int i = 0; i < words.length - 1; i++)
        {
            if (words[i].equals(">"))
            {
                log = new PrintWriter(new FileWriter(words[i + 1]));
                end = i;
            }
        }
        try
        {
            run(words, end, log);
        }
        finally
        {
            log.flush();
        }
    }

    public void done()
    {
        m_db = null;
    }

    /**
     * Runs the script words[0] (after its '@') with the arguments words[1..end-1]
     * @return false once the script said exit
     */
    private boolean run(String[] words, int end, PrintWriter log)
        throws Exception
    {
        List<String> lines = Files.readAllLines(Paths.get(words[0].substring(1)));
        StringBuffer statement = new StringBuffer();
        for (String line : lines)
        {
            String text = line.trim();
            if (statement.length() == 0)
            {
                if (text.length() == 0 || text.startsWith("--"))
                {
                    continue;
                }
                if (text.equalsIgnoreCase("exit"))
                {
                    return false;
                }
                if (text.startsWith("@"))
                {
                    String[] nested = substitute(text, words, end).split("\\s+");
                    if (!run(nested, nested.length, log))
                    {
                        return false;
                    }
                    continue;
                }
            }
            if (text.equals("/"))
            {
                execute(statement.toString(), words, end, log);
                statement.setLength(0);
                continue;
            }
            statement.append(line).append('\n');
            if (text.endsWith(";") && !BLOCK.matcher(statement).matches())
            {
                execute(statement.substring(0, statement.lastIndexOf(";")), words, end, log);
                statement.setLength(0);
            }
        }
        return true;
    }

    private void execute(String statement, String[] words, int end, PrintWriter log)
        throws Exception
    {
        log.println(statement.trim());
        try
        {
            m_db.execute(substitute(statement, words, end));
            log.println("Statement processed.");
        }
        catch (SQLException e)
        {
            log.println(e.getMessage());
            if (!m_handler.isIgnorable(e.getMessage()))
            {
                throw e;
            }
        }
    }

    /**
     * Replaces &n by the n-th argument, the highest numbers first
     */
    private static String substitute(String text, String[] words, int end)
    {
        for (int i = end - 1; i > 0; i--)
        {
            text = text.replace("&" + i, words[i]);
        }
        return text;
    }
}
