/*
 * Stand-in for the database server (not the vendor's code). Each database is a
 * plain text file, <ORACLE_HOME>/dbs/db<SID>.txt, one fact a line with its fields
 * separated by tabs, read before and saved after every statement. A SID has a
 * database when the password file dbs/orapw<SID> that orapwd writes exists; SYS
 * logs on as SYSDBA with the password held there. Privileges are recorded, not
 * enforced; statements apply at once.
 */
package oracle.jdbc.driver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubDatabase
{
    /**
     * The statement forms it applies, in the order they are tried; a space in
     * them stands for white space, " ?" for optional white space
     */
    private static final String[] FORMS =
    {
        "CREATE USER (\\S+) IDENTIFIED BY (\\S+)( .*)?",
        "ALTER USER (\\S+) IDENTIFIED BY (\\S+)",
        "ALTER USER (\\S+) ACCOUNT (LOCK|UNLOCK)",
        "CREATE ROLE (\\S+)",
        "GRANT (.+) ON (\\S+) TO (\\S+?)( WITH GRANT OPTION)?",
        "GRANT (.+) TO (\\S+?)( WITH ADMIN OPTION)?",
        "REVOKE (.+) FROM (\\S+)",
        "CREATE TABLE (\\S+) ?\\((.*)\\)",
        "INSERT INTO (\\S+) ?\\((.*?)\\) ?VALUES ?\\((.*)\\)",
        "UPDATE (\\S+) SET (\\S+) ?= ?(.+)",
        "DELETE (?:FROM )?(\\S+)",
        "CREATE (OR REPLACE |)(TRIGGER|PACKAGE BODY|PACKAGE) (\\S+) .*",
        "ALTER TRIGGER (\\S+) (ENABLE|DISABLE)",
        "\\{? ?CALL ([\\w$#.]+)\\.\\w+ ?(\\(.*\\))? ?\\}?",
        "ALTER SYSTEM SET (\\S+?) ?= ?(\\S+)( SCOPE ?= ?\\w+)?",
        "(COMMIT|ROLLBACK)",
    };

    private static final Pattern[] PATTERNS = new Pattern[FORMS.length];

    static
    {
        for (int i = 0; i < FORMS.length; i++)
        {
            PATTERNS[i] = Pattern.compile(FORMS[i].replace(" ?", "\\s*").replace(" ", "\\s+"),
                                          Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        }
    }

    private File m_passwordFile;
    private File m_file;
    private String m_user;
    private List<String[]> m_facts;

    /**
     * Logs on to the database of the SID. SYSDBA logons check the password file
     * and work while the instance is shut down; others check the account.
     */
    public static StubDatabase logon(String home, String sid, String user, String password, boolean sysdba)
        throws SQLException
    {
        StubDatabase db = new StubDatabase();
        File dbs = new File(home, "dbs");
        db.m_passwordFile = new File(dbs, "orapw" + sid);
        db.m_file = new File(dbs, "db" + sid + ".txt");
        db.m_user = user.trim().toUpperCase();
        if (!db.m_passwordFile.exists())
        {
            throw error(12154, "TNS:could not resolve the connect identifier specified");
        }
        db.load();
        String[] account = db.find("user", db.m_user);
        if (sysdba)
        {
            // Only SYS may log on as SYSDBA here, while Oracle also admits other users granted
            // SYSDBA.
            if (!db.m_user.equals("SYS") || !password.equals(db.read(db.m_passwordFile).trim()))
            {
                throw error(1017, "invalid username/password; logon denied");
            }
            return db;
        }
        if (db.find("instance", "OPEN") == null)
        {
            throw error(1034, "ORACLE not available");
        }
        if (account == null || !account[2].equals(password))
        {
            throw error(1017, "invalid username/password; logon denied");
        }
        if (account[3].equals("LOCKED"))
        {
            throw error(28000, "the account is locked");
        }
        return db;
    }

    /**
     * The SID that a URL or service names: the ORACLE_SID= or SID= value of a
     * descriptor, else the text after the last '@', ':' or '/'
     */
    public static String sid(String url)
    {
        Matcher m = Pattern.compile("SID=([^,')]+)").matcher(url);
        String s = m.find() ? m.group(1) : url;
        return s.substring(Math.max(s.lastIndexOf('@'), Math.max(s.lastIndexOf(':'), s.lastIndexOf('/'))) + 1);
    }

    /**
     * Opens (STARTUP) or shuts down (SHUTDOWN) the instance
     */
    public void startup(boolean open)
        throws SQLException
    {
        load();
        String[] instance = find("instance", null);
        if (open && instance[1].equals("OPEN"))
        {
            throw error(1081, "cannot start already-running ORACLE - shut it down first");
        }
        if (!open && !instance[1].equals("OPEN"))
        {
            throw error(1034, "ORACLE not available");
        }
        instance[1] = open ? "OPEN" : "SHUTDOWN";
        save();
    }

    /**
     * Applies one statement and saves the database
     * @return the number of rows it changed
     */
    public int execute(String sql)
        throws SQLException
    {
        load();
        if (find("instance", "OPEN") == null)
        {
            throw error(1034, "ORACLE not available");
        }
        for (int i = 0; i < PATTERNS.length; i++)
        {
            Matcher m = PATTERNS[i].matcher(sql.trim());
            if (m.matches())
            {
                int count = apply(i, m);
                save();
                return count;
            }
        }
        throw error(900, "invalid SQL statement");
    }

    private int apply(int form, Matcher m)
        throws SQLException
    {
        String name = m.group(1).toUpperCase();
        String[] fact;
        int count = 0;
        switch (form)
        {
            case 0: // CREATE USER
            case 3: // CREATE ROLE
                if (find("user", name) != null || find("role", name) != null)
                {
                    throw error(1920, "user or role name '" + name + "' conflicts with another user or role name");
                }
                // CREATE USER ignores any clauses after the password, which Oracle would apply,
                // and each new account starts OPEN.
                m_facts.add((form == 0) ? new String[] { "user", name, m.group(2), "OPEN" } : new String[] { "role", name });
                break;
            case 1: // ALTER USER ... IDENTIFIED BY
                account(name)[2] = m.group(2);
                break;
            case 2: // ALTER USER ... ACCOUNT LOCK|UNLOCK
                account(name)[3] = m.group(2).equalsIgnoreCase("LOCK") ? "LOCKED" : "OPEN";
                break;
            case 4: // GRANT privilege ON object TO grantee
                String object = qualify(m.group(2));
                if (find("table", object) == null && find("package", object) == null)
                {
                    throw error(942, "table or view '" + object + "' does not exist");
                }
                grant(m.group(3), words(name), object, m.group(4) != null);
                break;
            case 5: // GRANT role|privilege TO grantee
                name = words(name);
                // Only a single-word name is checked, and it must be an existing role. A
                // multi-word system privilege is recorded unchecked, and a one-word privilege such
                // as SYSDBA is refused with ORA-01919 here, though Oracle grants it.
                if (name.indexOf(' ') < 0 && find("role", name) == null)
                {
                    throw error(1919, "role '" + name + "' does not exist");
                }
                grant(m.group(2), name, "", m.group(3) != null);
                break;
            case 6: // REVOKE role|privilege FROM grantee
                fact = findGrant(m.group(2).toUpperCase(), words(name), "");
                if (fact == null)
                {
                    throw error(1951, "'" + words(name) + "' not granted to '" + m.group(2).toUpperCase() + "'");
                }
                m_facts.remove(fact);
                break;
            case 7: // CREATE TABLE
                name = qualify(name);
                if (find("table", name) != null)
                {
                    throw error(955, "name '" + name + "' is already used by an existing object");
                }
                List<String> columns = split(m.group(2));
                fact = new String[columns.size() + 2];
                fact[0] = "table";
                fact[1] = name;
                for (int i = 0; i < columns.size(); i++)
                {
                    fact[i + 2] = columns.get(i).split("\\s+")[0].toUpperCase();
                }
                m_facts.add(fact);
                break;
            case 8: // INSERT INTO t (columns) VALUES (...)
                String[] table = table(name);
                fact = new String[table.length];
                fact[0] = "row";
                fact[1] = table[1];
                List<String> names = split(m.group(2));
                List<String> values = split(m.group(3));
                if (names.size() != values.size())
                {
                    throw error(947, "not enough values");
                }
                for (int i = 0; i < names.size(); i++)
                {
                    fact[column(table, names.get(i))] = literal(values.get(i));
                }
                for (int i = 2; i < fact.length; i++)
                {
                    fact[i] = (fact[i] == null) ? "" : fact[i];
                }
                m_facts.add(fact);
                count = 1;
                break;
            case 9: // UPDATE t SET c = v
                table = table(name);
                int index = column(table, m.group(2));
                for (String[] row : m_facts)
                {
                    if (row[0].equals("row") && row[1].equals(table[1]))
                    {
                        // UPDATE changes the column in every row of the table. In Oracle, a WHERE
                        // clause can limit the rows.
                        row[index] = literal(m.group(3));
                        count++;
                    }
                }
                break;
            case 10: // DELETE [FROM] t
                table = table(name);
                // DELETE removes every row of the table. A DELETE with a WHERE clause matches no
                // form and fails with ORA-00900 here, though Oracle runs it.
                for (Iterator<String[]> it = m_facts.iterator(); it.hasNext();)
                {
                    String[] row = it.next();
                    if (row[0].equals("row") && row[1].equals(table[1]))
                    {
                        it.remove();
                        count++;
                    }
                }
                break;
            case 11: // CREATE [OR REPLACE] TRIGGER|PACKAGE [BODY]
                String kind = m.group(2).toLowerCase().startsWith("trigger") ? "trigger" : "package";
                name = qualify(m.group(3));
                fact = find(kind, name);
                if (fact != null && m.group(1).length() == 0 && !m.group(2).toUpperCase().endsWith("BODY"))
                {
                    throw error(955, "name '" + name + "' is already used by an existing object");
                }
                m_facts.remove(fact);
                // The trigger or package text is neither compiled nor stored; only the name is
                // kept. A new or replaced trigger is always ENABLED.
                m_facts.add(kind.equals("trigger") ? new String[] { kind, name, "ENABLED" } : new String[] { kind, name });
                break;
            case 12: // ALTER TRIGGER t ENABLE|DISABLE
                fact = find("trigger", qualify(name));
                if (fact == null)
                {
                    throw error(4080, "trigger '" + qualify(name) + "' does not exist");
                }
                fact[2] = m.group(2).toUpperCase() + "D";
                break;
            case 13: // { call package.procedure[(...)] }; an unqualified package not the user's is SYS's
                // A CALL only checks that the package exists. No procedure runs, so unlike Oracle
                // the call changes no fact.
                if (find("package", qualify(name)) == null && (name.indexOf('.') >= 0 || find("package", "SYS." + name) == null))
                {
                    throw error(6550, "PLS-00201: identifier '" + name + "' must be declared");
                }
                break;
            case 14: // ALTER SYSTEM SET name = value [SCOPE=...]
                // Any parameter name and value is accepted and SCOPE is ignored, whereas Oracle
                // rejects an unknown parameter.
                m_facts.remove(find("parameter", name));
                m_facts.add(new String[] { "parameter", name, m.group(2) });
                break;
            default: // COMMIT, ROLLBACK
                break;
        }
        return count;
    }

    private void grant(String grantee, String privilege, String object, boolean option)
        throws SQLException
    {
        grantee = grantee.toUpperCase();
        if (find("user", grantee) == null && find("role", grantee) == null)
        {
            throw error(1918, "user '" + grantee + "' does not exist");
        }
        m_facts.remove(findGrant(grantee, privilege, object));
        m_facts.add(new String[] { "grant", grantee, privilege, object, !option ? "" : (object.length() == 0) ? "WITH ADMIN OPTION" : "WITH GRANT OPTION" });
    }

    private String[] findGrant(String grantee, String privilege, String object)
    {
        for (String[] fact : m_facts)
        {
            if (fact[0].equals("grant") && fact[1].equals(grantee) && fact[2].equals(privilege) && fact[3].equals(object))
            {
                return fact;
            }
        }
        return null;
    }

    private String[] account(String name)
        throws SQLException
    {
        String[] fact = find("user", name);
        if (fact == null)
        {
            throw error(1918, "user '" + name + "' does not exist");
        }
        return fact;
    }

    private String[] table(String name)
        throws SQLException
    {
        String[] fact = find("table", qualify(name));
        if (fact == null)
        {
            throw error(942, "table or view '" + qualify(name) + "' does not exist");
        }
        return fact;
    }

    /**
     * @return the index in the table's rows of the named column
     */
    private int column(String[] table, String name)
        throws SQLException
    {
        for (int i = 2; i < table.length; i++)
        {
            if (table[i].equalsIgnoreCase(name.trim()))
            {
                return i;
            }
        }
        throw error(904, "\"" + name.trim().toUpperCase() + "\": invalid identifier");
    }

    /**
     * @return the first fact of the kind whose name is the given one (any, when null)
     */
    private String[] find(String kind, String name)
    {
        for (String[] fact : m_facts)
        {
            if (fact[0].equals(kind) && (name == null || fact[1].equals(name)))
            {
                return fact;
            }
        }
        return null;
    }

    /**
     * An object name without a schema is the logged-on user's
     */
    private String qualify(String name)
    {
        name = name.toUpperCase();
        return (name.indexOf('.') >= 0) ? name : m_user + "." + name;
    }

    private static String words(String s)
    {
        return s.trim().replaceAll("\\s+", " ");
    }

    /**
     * The value of a literal: a quoted string, NULL (empty) or a number
     */
    private static String literal(String s)
    {
        s = s.trim();
        if (s.length() > 1 && s.startsWith("'") && s.endsWith("'"))
        {
            return s.substring(1, s.length() - 1).replace("''", "'");
        }
        return s.equalsIgnoreCase("NULL") ? "" : s;
    }

    /**
     * Splits a list at the commas outside quotes and parentheses
     */
    private static List<String> split(String list)
    {
        List<String> items = new ArrayList<String>();
        int depth = 0;
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < list.length(); i++)
        {
            char c = list.charAt(i);
            if (c == '\'')
            {
                quoted = !quoted;
            }
            else if (!quoted && (c == '(' || c == ')'))
            {
                depth += (c == '(') ? 1 : -1;
            }
            else if (!quoted && depth == 0 && c == ',')
            {
                items.add(list.substring(start, i).trim());
                start = i + 1;
            }
        }
        items.add(list.substring(start).trim());
        return items;
    }

    private String read(File file)
        throws SQLException
    {
        try
        {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            throw new SQLException(e.toString(), e);
        }
    }

    /**
     * Reads the database; a new one holds what a fresh server has
     */
    private void load()
        throws SQLException
    {
        m_facts = new ArrayList<String[]>();
        if (!m_file.exists())
        {
            // A fresh database here holds only an open instance, SYS, the CONNECT role, SYS.AUD$
            // and SYS.DBMS_STATS, far fewer objects than a new Oracle database has.
            m_facts.add(new String[] { "instance", "OPEN" });
            m_facts.add(new String[] { "user", "SYS", read(m_passwordFile).trim(), "OPEN" });
            m_facts.add(new String[] { "role", "CONNECT" });
            m_facts.add(new String[] { "table", "SYS.AUD$", "SESSIONID", "USERID", "ACTION#" });
            m_facts.add(new String[] { "package", "SYS.DBMS_STATS" });
            save();
            return;
        }
        for (String line : read(m_file).split("\n"))
        {
            if (line.length() > 0)
            {
                m_facts.add(line.split("\t", -1));
            }
        }
    }

    private void save()
        throws SQLException
    {
        StringBuffer text = new StringBuffer();
        for (String[] fact : m_facts)
        {
            text.append(String.join("\t", fact)).append('\n');
        }
        try
        {
            Files.write(m_file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        }
        catch (IOException e)
        {
            throw new SQLException(e.toString(), e);
        }
    }

    private static SQLException error(int code, String text)
    {
        return new SQLException(String.format("ORA-%05d: %s", code, text), "99999", code);
    }
}
