/*
 * Drives the deinstall action through DvcaRun, and runs the backend task classes directly by their
 * main methods. It checks the effects in the stub database text from run.db(), in commands.log and
 * in files under the home. Each test gets a fresh TemporaryFolder, but the steps inside a test
 * build on the state the previous step left. For example, the restart only works on the instance
 * the shutdown step closed, and the lockout step runs with the args array after its sixth entry is
 * replaced.
 */
package oracle.security.datval.dvca.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import oracle.security.datval.dvca.DvcaRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * -action deinstall through Dvca, and the backend classes' mains
 *
 */
public class DeInstallShutdownTaskTest
{
    @Rule
    public TemporaryFolder m_tmp = new TemporaryFolder();

    @Test
    public void deinstallStopsConsoleInstanceAndListener()
        throws Exception
    {
        DvcaRun run = new DvcaRun(m_tmp.getRoot()).option();
        // This snapshot is taken right after the option run, so comparing against it later proves
        // that the failed deinstall logged no command.
        String done = run.read("commands.log");

        // A wrong SYSDBA password must end with status 2 and the ORA-01017 text, and must leave
        // both the instance and commands.log as they were.
        run.run(null, "-action", "deinstall", "-oh", run.home(), "-jdbc_str", DvcaRun.URL, "-sys_passwd", "wrong", "-nodecrypt");
        assertEquals(2, run.exit());
        assertTrue(run.out().contains("DVCA_ERROR:java.sql.SQLException: ORA-01017"));
        assertEquals(done, run.read("commands.log"));
        assertTrue(run.db().startsWith("instance\tOPEN"));

        run.run(null, "-action", "deinstall", "-oh", run.home(), "-jdbc_str", DvcaRun.URL, "-sys_passwd", "syspw", "-nodecrypt");
        assertEquals(run.out(), 0, run.exit());
        // Only the two stop commands are appended: first the console, then the listener.
        assertEquals(done + "emctl stop dbconsole\nlsnrctl stop\n", run.read("commands.log"));
        assertTrue(run.db().startsWith("instance\tSHUTDOWN"));
        assertTrue(run.read("bin/dvca_stop_listener.sh.log").contains("stop completed"));
    }

    @Test
    public void backendMainsRestartShutdownAndRewriteThePasswordFile()
        throws Exception
    {
        DvcaRun run = new DvcaRun(m_tmp.getRoot());
        // args[5] is the value that follows -sys_passwd, and the step at 101 replaces it. With
        // -racnode node1, the listener is stopped through srvctl for that node, as the assertion
        // at 95 requires.
        String[] args = { "-oh", run.home(), "-jdbc_str", DvcaRun.URL, "-sys_passwd", "syspw", "-nodecrypt", "-racnode", "node1" };

        run.run(null, main("DeInstallShutdownTask", args));
        assertTrue(run.db().startsWith("instance\tSHUTDOWN"));
        assertTrue(run.read("commands.log").endsWith("emctl stop dbconsole\nsrvctl stop listener -n node1\n"));

        run.run(null, main("InstallRestartTask", args));
        assertEquals(run.out(), 0, run.exit());
        assertTrue(run.db().startsWith("instance\tOPEN"));

        // The lockout task must put newpw into the password file, while the password never appears
        // in commands.log.
        args[5] = "newpw";
        run.run(null, main("SysdbaLockoutTask", args));
        String orapwd = "orapwd force=y file=" + run.home() + "/dbs/orapworcl nosysdba=";
        // orapwd runs twice on dbs/orapworcl, first with nosysdba=y and then with nosysdba=n, and
        // these must be the last two logged commands.
        assertTrue(run.read("commands.log").endsWith(orapwd + "y\n" + orapwd + "n\n"));
        assertFalse(run.read("commands.log").contains("newpw"));
        assertEquals("newpw\n", run.read("dbs/orapworcl"));
        assertFalse(run.out().contains("DVCA_ERROR"));

        // With the orapwd program removed, the failure to start it must show up as a DVCA_ERROR
        // line carrying the IOException.
        new File(run.home(), "bin/orapwd").delete();
        run.run(null, main("SysdbaLockoutTask", args));
        assertTrue(run.out().contains("DVCA_ERROR:java.io.IOException: Cannot run program"));
    }

    @Test
    public void deployMainDeploysOrStartsAndStopsTheConsole()
        throws Exception
    {
        DvcaRun run = new DvcaRun(m_tmp.getRoot());
        String[] args = { "-oh", run.home(), "-jdbc_str", DvcaRun.URL };

        run.run(null, main("DeployDVATask", args));
        // The first entry of oc4j/j2ee is taken as the instance directory, because the test does
        // not fix its name.
        String config = "oc4j/j2ee/" + new File(run.home(), "oc4j/j2ee").list()[0] + "/config/";
        assertTrue(run.read(config + "server.xml").contains("name=\"dva\""));
        assertTrue(run.read(config + "http-web-site.xml").contains("name=\"dva_webapp\""));
        assertFalse(new File(run.home(), "dv/bin/db_harden_files.sh").exists());
        assertTrue(run.read("commands.log").endsWith("emctl stop dbconsole\nemctl start dbconsole\n"));

        // stopoc4j and startoc4j, passed as an extra word, must each append one console command:
        // the stop first, then the start.
        run.run(null, main("DeployDVATask", args, "stopoc4j"));
        run.run(null, main("DeployDVATask", args, "startoc4j"));
        assertTrue(run.read("commands.log").endsWith("dbconsole\nemctl stop dbconsole\nemctl start dbconsole\n"));

        // A second deploy must not add the dva entries again. Splitting at the entry gives one
        // more piece than there are matches, so one entry gives two pieces and a count of 1.
        run.run(null, main("DeployDVATask", args));
        assertEquals(1, run.read(config + "server.xml").split("name=\"dva\"").length - 1);
        assertEquals(1, run.read(config + "http-web-site.xml").split("application=\"dva\"").length - 1);
    }

    /**
     * Builds the argument list for run.run: the fully qualified backend class name first, then
     * args, then the extra words. For example, ("DeployDVATask", {"-oh", h}, "stopoc4j") gives
     * {"oracle.security.datval.dvca.backend.DeployDVATask", "-oh", h, "stopoc4j"}.
     */
    private static String[] main(String task, String[] args, String... more)
    {
        String[] all = new String[args.length + more.length + 1];
        all[0] = "oracle.security.datval.dvca.backend." + task;
        System.arraycopy(args, 0, all, 1, args.length);
        System.arraycopy(more, 0, all, args.length + 1, more.length);
        return all;
    }
}
