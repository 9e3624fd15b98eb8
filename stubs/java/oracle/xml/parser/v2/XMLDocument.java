/*
 * Stand-in for the vendor's XML parser (not its code): a parsed document,
 * over the JDK's DOM.
 */
package oracle.xml.parser.v2;

import java.io.PrintWriter;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XMLDocument
{
    private Document m_document;

    public XMLDocument(Document document)
    {
        m_document = document;
    }

    public NodeList getElementsByTagName(String name)
    {
        return m_document.getElementsByTagName(name);
    }

    public Element createElement(String name)
    {
        return m_document.createElement(name);
    }

    /**
     * Writes the document as XML
     */
    public void print(PrintWriter out)
        throws Exception
    {
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(m_document), new StreamResult(out));
        out.flush();
    }
}
