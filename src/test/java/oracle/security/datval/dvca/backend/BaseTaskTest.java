/*
 * Checks that BaseTask.runCommand survives a child process that writes 200000 bytes to each of
 * stdout and stderr, since a run that blocked on full pipes would fail the 60-second timeout. It
 * then expects exit status 3, the error flag set, all of stderr kept, and an output record that
 * begins with the command, the status and the stderr text.
 */
package oracle.security.datval.dvca.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import oracle.security.datval.dvca.CommandArguments;
import oracle.security.datval.dvca.DvcaSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Running a command from a task
 *
 */
public class BaseTaskTest
{
    @Rule
    public TemporaryFolder m_tmp = new TemporaryFolder();

    @Test(timeout = 60000)
    public void commandFillingBothPipesRunsToItsEnd()
        throws Exception
    {
        File script = m_tmp.newFile("big.sh");
        // head and tr write 200000 'o' bytes to stdout and as many 'e' bytes to stderr, and then
        // the script exits with 3.
        Files.writeString(script.toPath(), "head -c 200000 /dev/zero | tr '\\0' o\nhead -c 200000 /dev/zero | tr '\\0' e >&2\nexit 3\n");
        DvcaSession session = new DvcaSession();
        session.setArgs(new CommandArguments());
        BaseTask task = new DeployDVATask(session);

        assertEquals(3, task.runCommand("sh " + script));
        assertTrue(task.isCommandError());
        assertEquals(200000, task.getCommandError().trim().length());
        assertTrue(task.getCommandOutput().startsWith("sh " + script + ",3,eeee"));
    }
}
