/*
 * Stand-in for the console configuration library (not its code).
 */
package oracle.sysman.emcp;

import java.net.InetAddress;

public class ParamsManager
{
    /**
     * @return this machine's host name
     */
    public static String getLocalHost()
        throws Exception
    {
        return InetAddress.getLocalHost().getHostName();
    }
}
