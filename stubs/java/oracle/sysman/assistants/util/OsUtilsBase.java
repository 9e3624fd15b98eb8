/*
 * Stand-in for the vendor's assistants library (not its code): hands out the
 * OsUtils that runs programs on this machine.
 */
package oracle.sysman.assistants.util;

public class OsUtilsBase
{
    public static OsUtils getOsUtils()
    {
        return new OsUtils();
    }
}
