/*
 * Stand-in for the vendor's XML parser (not its code), over the JDK's own parser.
 */
package oracle.xml.parser.v2;

import java.io.PrintStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

public class DOMParser
{
    private PrintStream m_err = System.err;
    private boolean m_validate = false;
    private XMLDocument m_document;

    public void setErrorStream(PrintStream err)
    {
        m_err = err;
    }

    /**
     * @param mode - 0 for non-validating
     */
    public void setValidationMode(int mode)
    {
        m_validate = (mode != 0);
    }

    public void parse(URL url)
        throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setValidating(m_validate);
        try
        {
            m_document = new XMLDocument(factory.newDocumentBuilder().parse(url.toString()));
        }
        catch (Exception ex)
        {
            m_err.println(url + ": " + ex);
            throw ex;
        }
    }

    public XMLDocument getDocument()
    {
        return m_document;
    }
}
