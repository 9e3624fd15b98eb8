/*
 * Runs the option action through DvcaRun on a home inside a TemporaryFolder and checks the result.
 * Most checks read the text of the stub database, where each fact is one tab-separated line; the
 * rest read commands.log, the listener script logs and the oc4j config files. The tests cover a
 * full setup, a separate account manager on a RAC node, passwords typed on standard input with an
 * extra language, and mistakes that must exit with status 2. Passwords are passed base64-encoded
 * where -nodecrypt is absent and plain where it is present.
 */
package oracle.security.datval.dvca.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Base64;

import oracle.security.datval.dvca.DvcaRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * -action option, through Dvca on a stand-in home
 *
 */
public class PostOptionActionTest
{
    @Rule
    public TemporaryFolder m_tmp = new TemporaryFolder();

    @Test
    public void optionSetsUpTheDatabaseAndTheHome()
        throws Exception
    {
        DvcaRun run = new DvcaRun(m_tmp.getRoot()).option();
        assertEquals(run.out(), 0, run.exit());

        String db = run.db();
        // Each entry must appear somewhere in the database text. A grant fact holds grantee,
        // privilege, object and option, so the empty fields in "grant\tDVOWNER\tCONNECT\t\t\n"
        // require a grant with no object and no option.
        for (String fact : new String[] {
                 "user\tDVOWNER\townerpw\tOPEN", "grant\tDVOWNER\tCONNECT\t\t\n",
                 "grant\tDVOWNER\tADMINISTER DATABASE TRIGGER\t\t\n", "grant\tDVOWNER\tALTER ANY TRIGGER\t\t\n",
                 "grant\tDVOWNER\tDV_OWNER\t\tWITH ADMIN OPTION", "grant\tDVOWNER\tDV_ACCTMGR\t\tWITH ADMIN OPTION",
                 "grant\tDVOWNER\tEXECUTE\tSYS.DBMS_RLS\tWITH GRANT OPTION",
                 "grant\tDV_SECANALYST\tSELECT\tDVSYS.AUDIT_TRAIL$",
                 "user\tDVSYS\townerpw\tLOCKED", "user\tDVF\townerpw\tLOCKED",
                 "trigger\tDVSYS.DV_BEFORE_DDL_TRG\tENABLED", "trigger\tDVSYS.DV_AFTER_DDL_TRG\tENABLED",
                 "trigger\tLBACSYS.LBAC$AFTER_DROP\tENABLED", "trigger\tLBACSYS.LBAC$BEFORE_ALTER\tENABLED",
                 "row\tDVSYS.REALM$\t2\tUS\tData Dictionary", "parameter\tOS_AUTHENT_PREFIX\t''",
                 "parameter\tRECYCLEBIN\tOFF" })
        {
            assertTrue(fact, db.contains(fact));
        }
        assertTrue(db.startsWith("instance\tOPEN"));
        // The DVSYS and DVF schemas must not receive CONNECT, and no trigger may be left DISABLED.
        assertFalse(db.contains("grant\tDVSYS\tCONNECT"));
        assertFalse(db.contains("grant\tDVF\tCONNECT"));
        assertFalse(db.contains("DISABLED"));
        // (?s) lets .* run across lines, so the match succeeds, and the test fails, if any
        // DVSYS.COMMAND_RULE$ row has N as its last field.
        assertFalse(db.matches("(?s).*row\tDVSYS.COMMAND_RULE\\$[^\n]*\tN\n.*"));
        // Exactly eight parameter lines are required. Splitting at "\nparameter\t" gives one more
        // piece than there are matches, so eight matches give nine pieces.
        assertEquals(8, db.split("\nparameter\t").length - 1);

        String config = "oc4j/j2ee/" + new File(run.home(), "oc4j/j2ee").list()[0] + "/config/";
        assertTrue(run.read(config + "server.xml").contains("<application auto-start=\"true\" name=\"dva\""));
        assertTrue(run.read(config + "http-web-site.xml").contains("root=\"/dva\""));
        // The .dvca copies must exist next to the edited files and hold the root elements of
        // server.xml and http-web-site.xml.
        assertTrue(run.read(config + "server.xml.dvca").contains("<application-server>"));
        assertTrue(run.read(config + "http-web-site.xml.dvca").contains("<web-site"));
        // Neither of these two files may be left in the home after the run.
        assertFalse(new File(run.home(), "dv/bin/db_harden_root.sh").exists());
        assertFalse(new File(run.home(), "bin/catmacutlrp.sql").exists());
        // dvca.log is written in the folder root, not under the home, and must not be empty.
        assertTrue(new File(m_tmp.getRoot(), "dvca.log").length() > 0);
    }

    @Test
    public void separateAccountManagerHoldsDvAcctmgrAndStartsTheRacListener()
        throws Exception
    {
        DvcaRun run = new DvcaRun(m_tmp.getRoot());
        // Passing -racnode node1.example.com must start the named listener through srvctl with the
        // short host name node1, and never through lsnrctl.
        run.run(null, "-action", "option", "-oh", run.home(), "-jdbc_str", DvcaRun.URL, "-sys_passwd", encode("syspw"),
                "-owner_account", "dvowner", "-owner_passwd", encode("ownerpw"), "-acctmgr_account", "mgr",
                "-acctmgr_passwd", encode("mgrpw"), "-listener", "LSNR1", "-racnode", "node1.example.com");
        assertEquals(run.out(), 0, run.exit());
        assertTrue(run.db().contains("user\tMGR\tmgrpw\tOPEN"));
        assertTrue(run.db().contains("grant\tMGR\tDV_ACCTMGR\t\tWITH ADMIN OPTION"));
        assertFalse(run.db().contains("grant\tDVOWNER\tDV_ACCTMGR"));
        assertTrue(run.read("commands.log").contains("srvctl start listener -n node1 LSNR1\n"));
        assertFalse(run.read("commands.log").contains("lsnrctl"));
    }

    @Test(timeout = 120000)
    public void typedPasswordsReachTheAccounts()
        throws Exception
    {
        DvcaRun run = new DvcaRun(m_tmp.getRoot());
        // The three input lines must supply the DVSYS, SYS and owner passwords in that order.
        // -dvsys_passwd is given with no value, and DVSYS must end up with dvsyspw.
        run.run("dvsyspw\nsyspw\nownerpw\n", "-action", "option", "-oh", run.home(), "-jdbc_str", DvcaRun.URL,
                "-owner_account", "dvowner", "-dvsys_passwd", "-languages", "{\"en\",\"fr\"}", "-listener", "LSNR1");
        assertEquals(run.out(), 0, run.exit());
        assertTrue(run.db().contains("user\tDVSYS\tdvsyspw\tLOCKED"));
        assertTrue(run.db().contains("grant\tDVOWNER\tDV_ACCTMGR\t\tWITH ADMIN OPTION"));
        assertTrue(run.db().contains("row\tDVSYS.FACTOR_TYPE$\t1\tF\tMéthode d'authentification"));
        assertTrue(run.read("bin/dvca_start_listener.sh.log").contains("start LSNR1"));
    }

    @Test
    public void mistakesEndInTheRecordedErrorsWithStatusTwo()
        throws Exception
    {
        DvcaRun run = new DvcaRun(m_tmp.getRoot());
        // A home that does not exist is a usage error: status 2, the usage text and the reason.
        run.run(null, "-action", "option", "-oh", run.home() + "/missing", "-jdbc_str", DvcaRun.URL,
                "-sys_passwd", "syspw", "-owner_account", "dvowner", "-owner_passwd", "ownerpw", "-nodecrypt");
        assertEquals(2, run.exit());
        assertTrue(run.out().contains("Usage:"));
        assertTrue(run.out().contains("The Oracle home directory does not exist"));

        // Repeats the option run with -sys_passwd wrong. The ORA-01017 logon failure must leave no
        // DVSYS fact in the database.
        run.option("-sys_passwd", "wrong");
        assertEquals(2, run.exit());
        assertTrue(run.out().contains("The DV option configuration failed. java.sql.SQLException: ORA-01017"));
        assertFalse(run.db().contains("DVSYS"));
    }

    /**
     * Base64 of the password's bytes in the platform default charset, which is the form passed
     * when -nodecrypt is absent.
     */
    private static String encode(String password)
    {
        return Base64.getEncoder().encodeToString(password.getBytes());
    }
}
