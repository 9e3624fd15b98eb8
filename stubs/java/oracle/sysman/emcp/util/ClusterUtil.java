/*
 * Stand-in for the console configuration library (not its code).
 */
package oracle.sysman.emcp.util;

public class ClusterUtil
{
    /**
     * @return this node of a cluster: null, as this machine is in none
     */
    public static String getLocalNode()
    {
        return null;
    }
}
