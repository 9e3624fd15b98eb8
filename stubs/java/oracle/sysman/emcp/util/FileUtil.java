/*
 * Stand-in for the console configuration library (not its code).
 */
package oracle.sysman.emcp.util;

import java.io.File;

public class FileUtil
{
    /**
     * @return the console's OC4J folder, <home>/oc4j/j2ee/OC4J_DBConsole_<host>_<service>
     */
    public static String getOC4JDir(String oracleHome, String host, String node, String service)
    {
        return oracleHome + File.separator + "oc4j" + File.separator + "j2ee" + File.separator
               + "OC4J_DBConsole_" + host + "_" + service;
    }
}
