/*
 * Checks, after an option run, that the disable and enable actions switch both DVSYS DDL triggers
 * in the stub database. It also checks that a wrong owner password, or a missing -owner_account,
 * stops the run and leaves the triggers enabled. BEFORE and AFTER are the fact-line prefixes whose
 * last field holds the trigger state.
 */
package oracle.security.datval.dvca.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import oracle.security.datval.dvca.DvcaRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * -action enable and -action disable, through Dvca after an option run
 *
 */
public class ProtectionsActionTest
{
    @Rule
    public TemporaryFolder m_tmp = new TemporaryFolder();

    private static final String BEFORE = "trigger\tDVSYS.DV_BEFORE_DDL_TRG\t";
    private static final String AFTER = "trigger\tDVSYS.DV_AFTER_DDL_TRG\t";

    @Test
    public void disableThenEnableSwitchTheDdlTriggers()
        throws Exception
    {
        DvcaRun run = new DvcaRun(m_tmp.getRoot()).option();
        assertEquals(run.out(), 0, run.exit());

        run.run(null, args("disable", "ownerpw"));
        assertEquals(run.out(), 0, run.exit());
        assertTrue(run.db().contains(BEFORE + "DISABLED") && run.db().contains(AFTER + "DISABLED"));

        run.run(null, args("enable", "ownerpw"));
        assertEquals(run.out(), 0, run.exit());
        assertTrue(run.db().contains(BEFORE + "ENABLED") && run.db().contains(AFTER + "ENABLED"));
    }

    @Test
    public void wrongOwnerPasswordOrNoOwnerStopsTheRun()
        throws Exception
    {
        DvcaRun run = new DvcaRun(m_tmp.getRoot()).option();

        // A wrong owner password fails the DV_OWNER connection with ORA-01017. Here only a nonzero
        // status is required, not status 2.
        run.run(null, args("disable", "wrong"));
        assertTrue(run.exit() != 0);
        assertTrue(run.out().contains("connect DV_OWNER:java.sql.SQLException: ORA-01017"));
        assertFalse(run.db().contains("DISABLED"));

        // Without -owner_account, the run stops at argument checking with status 2 and the usage
        // text, and no trigger changes.
        run.run(null, "-action", "disable", "-service", "orcl", "-sys_passwd", "syspw", "-owner_passwd", "ownerpw", "-nodecrypt");
        assertEquals(2, run.exit());
        assertTrue(run.out().startsWith("Usage:"));
        assertFalse(run.db().contains("DISABLED"));
    }

    /**
     * Builds an enable or disable command line for service orcl: SYS password syspw, owner dvowner
     * with the given password, and plain passwords with -nodecrypt.
     */
    private static String[] args(String action, String ownerPassword)
    {
        return new String[] { "-action", action, "-service", "orcl", "-sys_passwd", "syspw",
                              "-owner_account", "dvowner", "-owner_passwd", ownerPassword, "-nodecrypt" };
    }
}
