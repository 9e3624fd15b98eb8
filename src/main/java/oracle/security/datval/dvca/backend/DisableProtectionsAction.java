package oracle.security.datval.dvca.backend;

import oracle.security.datval.dvca.DvcaSession;

/**
 * Switches the DV protections off: disables the two DDL triggers
 * that carry them, on the owner's connection
 *
 */
public class DisableProtectionsAction extends EnableProtectionsAction
{
  public DisableProtectionsAction(DvcaSession session)
  {
    super(session, false);
  }

  /**
   * Returns the exception key to be used when an exception occurs.
   */
  public String getGeneralExceptionKey()
  {
    return "ERROR_DISABLE_GENERAL";
  }
}
