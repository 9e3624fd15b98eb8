/*
 * Stand-in for the vendor's assistants library (not its code): runs a program
 * and waits for it. Null slots of the command are dropped, and a ">" element
 * followed by a path sends the program's output to that file.
 */
package oracle.sysman.assistants.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OsUtils
{
    /**
     * Runs the program with the console's streams
     * @return the exit status
     */
    public int execProg(String[] cmd, String[] env)
        throws Exception
    {
        return start(cmd, env, true).waitFor();
    }

    /**
     * Runs the program
     * @return its standard output
     */
    public String execProgNReturnOutput(String[] cmd, String[] env)
        throws Exception
    {
        Process process = start(cmd, env, false);
        String output = new String(process.getInputStream().readAllBytes());
        process.waitFor();
        return output;
    }

    /**
     * Starts the program; a non-null env of "NAME=value" entries replaces the environment
     */
    private Process start(String[] cmd, String[] env, boolean inheritIO)
        throws Exception
    {
        List<String> args = new ArrayList<String>();
        File output = null;
        for (int i = 0; i < cmd.length; i++)
        {
            if (">".equals(cmd[i]) && i + 1 < cmd.length)
            {
                output = new File(cmd[++i]);
            }
            else if (cmd[i] != null)
            {
                args.add(cmd[i]);
            }
        }
        ProcessBuilder builder = new ProcessBuilder(args);
        if (inheritIO)
        {
            builder.inheritIO();
        }
        if (output != null)
        {
            builder.redirectOutput(output);
        }
        if (env != null)
        {
            builder.environment().clear();
            for (int i = 0; i < env.length; i++)
            {
                int eq = env[i].indexOf('=');
                builder.environment().put(env[i].substring(0, eq), env[i].substring(eq + 1));
            }
        }
        return builder.start();
    }
}
