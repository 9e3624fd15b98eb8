package oracle.security.datval.dvca;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test helper: lays out a stand-in Oracle home for SID orcl (SYS password
 * syspw) in a folder, and runs the program's mains there in a child JVM, as a
 * user starts them
 *
 */
public class DvcaRun
{
    public static final String URL = "jdbc:oracle:oci:@orcl";

    private File m_dir;
    private File m_home;
    private int m_exit;
    private String m_out;

    public DvcaRun(File dir)
        throws Exception
    {
        m_dir = dir;
        m_home = new File(dir, "oh");
        exec(null, null, Arrays.asList("sh", "stubs/layout-home.sh", m_home.getPath(), "orcl", "syspw"));
    }

    /**
     * Runs Dvca, or the main class given as first argument when it has no '-';
     * leading "-D" arguments go to the JVM
     */
    public DvcaRun run(String input, String... args)
        throws Exception
    {
        List<String> cmd = new ArrayList<String>(Arrays.asList("java", "-DORACLE_HOME=" + m_home,
                                                  "-cp", System.getProperty("java.class.path")));
        int first = 0;
        while (first < args.length && args[first].startsWith("-D"))
        {
            cmd.add(args[first++]);
        }
        if (first == args.length || args[first].startsWith("-"))
        {
            cmd.add(Dvca.class.getName());
        }
        cmd.addAll(Arrays.asList(args).subList(first, args.length));
        exec(m_dir, input, cmd);
        return this;
    }

    /**
     * The option action with the owner dvowner, passwords as typed
     */
    public DvcaRun option(String... more)
        throws Exception
    {
        List<String> args = new ArrayList<String>(Arrays.asList("-action", "option", "-oh", home(), "-jdbc_str", URL,
            "-sys_passwd", "syspw", "-owner_account", "dvowner", "-owner_passwd", "ownerpw", "-nodecrypt"));
        args.addAll(Arrays.asList(more));
        return run(null, args.toArray(new String[0]));
    }

    private void exec(File dir, String input, List<String> cmd)
        throws Exception
    {
        ProcessBuilder builder = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true);
        Process process = builder.start();
        process.getOutputStream().write((input == null ? "" : input).getBytes());
        process.getOutputStream().close();
        m_out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        m_exit = process.waitFor();
    }

    public int exit()
    {
        return m_exit;
    }

    public String out()
    {
        return m_out;
    }

    public String home()
    {
        return m_home.getPath();
    }

    /**
     * @return the text of a file in the home, "" if there is none
     */
    public String read(String path)
        throws Exception
    {
        File file = new File(m_home, path);
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    /**
     * @return the facts of the stand-in database
     */
    public String db()
        throws Exception
    {
        return read("dbs/dborcl.txt");
    }
}
