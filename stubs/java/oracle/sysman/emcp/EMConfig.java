/*
 * Stand-in for the console configuration library (not its code): the
 * configuration object, which the project only creates.
 */
package oracle.sysman.emcp;

public class EMConfig
{
}
