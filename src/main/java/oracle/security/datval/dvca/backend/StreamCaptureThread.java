/*
 * Drains an input stream line by line into a shared StringBuffer on its own thread, so a process's
 * output is collected while it keeps running.
 */
package oracle.security.datval.dvca.backend;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a process stream into a buffer while the process runs
 *
 */
public class StreamCaptureThread extends Thread
{
    private InputStream m_stream;
    private StringBuffer m_buffer;

    public StreamCaptureThread(InputStream stream, StringBuffer buffer)
    {
        m_stream = stream;
        m_buffer = buffer;
    }

    public void run()
    {
        try
        {
            BufferedReader br = new BufferedReader(new InputStreamReader(m_stream));
            String line;
            while ((line = br.readLine()) != null)
            {
                m_buffer.append(line);
                // readLine strips line ends, so each line gets the platform separator back.
                m_buffer.append(System.getProperty("line.separator"));
            }
            br.close();
        }
        catch (Exception ex)
        {
            // A read failure goes into the buffer as text instead of being thrown.
            m_buffer.append("StreamCaptureThread(error):" + ex.toString());
        }
    }
}
