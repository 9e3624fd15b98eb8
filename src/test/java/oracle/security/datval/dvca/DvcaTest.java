/*
 * Runs the program in a child JVM through DvcaRun against a freshly laid-out Oracle home, then
 * checks the exit status, the console output and the database record file. Status 1 goes with help
 * and unknown options; status 2 goes with rejected arguments, a missing action, a wrong password
 * and input that ends at the prompt; status 0 goes with a run that went through.
 */
package oracle.security.datval.dvca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The start and its argument handling
 *
 */
public class DvcaTest
{
    /**
     * Each test method gets a new folder, so homes and database records never carry over from one
     * test to the next.
     */
    @Rule
    public TemporaryFolder m_tmp = new TemporaryFolder();

    @Test
    public void helpAndNoArgumentsPrintUsageWithStatusOne()
        throws Exception
    {
        DvcaRun run = new DvcaRun(m_tmp.getRoot());
        // No arguments, -h and -help must all give the same usage text and status 1.
        String[][] cases = { {}, { "-h" }, { "-help" } };
        for (String[] args : cases)
        {
            run.run(null, args);
            assertEquals(1, run.exit());
            assertTrue(run.out().contains("Usage:\n1. dvca -action option"));
        }
    }

    @Test
    public void unknownOptionIsReportedThenUsageWithStatusOne()
        throws Exception
    {
        DvcaRun run = new DvcaRun(m_tmp.getRoot()).run(null, "-bogus", "-action", "option");
        assertEquals(1, run.exit());
        assertTrue(run.out().contains("Error: Invalid parameter"));
        assertTrue(run.out().contains("Usage:"));
    }

    @Test
    public void invalidArgumentsEndInUsageWithStatusTwo()
        throws Exception
    {
        DvcaRun run = new DvcaRun(m_tmp.getRoot());
        // Leaves out -owner_account, so these option arguments are rejected before any connection
        // is made.
        run.run(null, "-action", "option", "-oh", run.home(), "-jdbc_str", DvcaRun.URL, "-sys_passwd", "syspw",
                "-owner_passwd", "ownerpw", "-nodecrypt");
        assertEquals(2, run.exit());
        assertTrue(run.out().startsWith("Usage:"));

        run.run(null, "-action", "frob", "-jdbc_str", DvcaRun.URL);
        assertEquals(2, run.exit());
        assertTrue(run.out().startsWith("Usage:"));
        // Neither rejected run reached the database, so db() still returns "".
        assertEquals("", run.db());
    }

    @Test
    public void noActionPrintsStartUsageAndStopWithStatusTwo()
        throws Exception
    {
        DvcaRun run = new DvcaRun(m_tmp.getRoot()).run(null, "-jdbc_str", DvcaRun.URL);
        assertEquals(2, run.exit());
        // (?s) lets .* span line breaks, so the output must start with the start label and end
        // with the stop label.
        assertTrue(run.out().matches("(?s)dvca started\nUsage:.*dvca stopped\n"));
    }

    @Test
    public void encodedPasswordIsDecodedUnlessNodecrypt()
        throws Exception
    {
        DvcaRun run = new DvcaRun(m_tmp.getRoot());
        // Base64 of syspw: with -nodecrypt it is used as typed and refused, and without it it is
        // decoded back to syspw.
        String encoded = Base64.getEncoder().encodeToString("syspw".getBytes());

        run.run(null, "-action", "deinstall", "-oh", run.home(), "-jdbc_str", DvcaRun.URL, "-sys_passwd", encoded, "-nodecrypt");
        assertEquals(2, run.exit());
        assertTrue(run.out().contains("ORA-01017"));
        // The refused password leaves the instance running.
        assertFalse(run.db().contains("SHUTDOWN"));

        run.run(null, "-action", "deinstall", "-oh", run.home(), "-jdbc_str", DvcaRun.URL, "-sys_passwd", encoded);
        assertEquals(run.out(), 0, run.exit());
        assertTrue(run.db().startsWith("instance\tSHUTDOWN"));
    }

    @Test(timeout = 60000)
    public void passwordPromptAtEndOfInputEndsTheRun()
        throws Exception
    {
        DvcaRun run = new DvcaRun(m_tmp.getRoot());
        // Empty standard input makes the password prompt hit end of input, so an EOFException is
        // printed before the usage text.
        run.run("", "-action", "deinstall", "-oh", run.home(), "-jdbc_str", DvcaRun.URL);
        assertEquals(2, run.exit());
        assertTrue(run.out(), run.out().startsWith("Enter SYS password:\njava.io.EOFException\nUsage:"));
        assertFalse(run.db().contains("SHUTDOWN"));
    }

    @Test
    public void passwordPromptComesInTheLanguageOrFullLocaleOfTheUser()
        throws Exception
    {
        // Each case holds the two JVM locale properties and the prompt expected first in the
        // output; pt with BR checks that a language-and-country bundle, DvcaMsg_pt_BR, is found.
        String[][] cases = { { "-Duser.language=fr", "-Duser.country=FR", "Entrez le mot de passe de SYS :\n" },
                             { "-Duser.language=pt", "-Duser.country=BR", "Informe a senha de SYS:\n" } };
        for (String[] locale : cases)
        {
            // A new folder per case, since each run shuts the instance down.
            DvcaRun run = new DvcaRun(m_tmp.newFolder());
            run.run("syspw\n", locale[0], locale[1], "-action", "deinstall", "-oh", run.home(), "-jdbc_str", DvcaRun.URL);
            assertEquals(run.out(), 0, run.exit());
            assertTrue(run.out(), run.out().startsWith(locale[2]));
            assertFalse(run.out().contains("getBundle()"));
            assertTrue(run.db().startsWith("instance\tSHUTDOWN"));
        }
    }
}
