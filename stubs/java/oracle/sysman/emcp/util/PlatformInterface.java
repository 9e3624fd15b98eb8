/*
 * Stand-in for the console configuration library (not its code): controls the
 * console through the Oracle home's emctl, or its Windows service.
 */
package oracle.sysman.emcp.util;

import java.io.File;

import oracle.sysman.assistants.util.OsUtilsBase;

public class PlatformInterface
{
    /**
     * Runs <home>/bin/emctl with the given arguments
     * @return true on exit status 0
     */
    public static boolean executeEMCTL(String[] args, String service, String oracleHome)
        throws Exception
    {
        String[] cmd = new String[args.length + 1];
        cmd[0] = oracleHome + File.separator + "bin" + File.separator + "emctl";
        System.arraycopy(args, 0, cmd, 1, args.length);
        return OsUtilsBase.getOsUtils().execProg(cmd, null) == 0;
    }

    /**
     * Starts (0) or stops (1) the console's Windows service
     * @return true on success
     */
    public static boolean serviceCommand(int command, String host, String service, String oracleHome)
        throws Exception
    {
        String[] cmd = { "net", (command == 0) ? "start" : "stop", "OracleDBConsole" + service };
        return OsUtilsBase.getOsUtils().execProg(cmd, null) == 0;
    }
}
