/*
 * Registers the DVA web application with the database console's OC4J container by editing its
 * server.xml and http-web-site.xml while the console is stopped. executeTask drives the run: it
 * works out the service and the OC4J home, calls setInstanceHome, and only then calls the two XML
 * updaters, which build their paths from m_instanceHome. Each updater backs up its file once and
 * skips the edit when a "dva" entry already exists, so a rerun changes nothing. main can instead
 * only stop or only start OC4J, using methods inherited from BaseTask.
 */
package oracle.security.datval.dvca.backend;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import oracle.security.datval.dvca.CommandArguments;
import oracle.security.datval.dvca.DvcaSession;
import oracle.security.datval.dvca.util.StringUtil;
import oracle.sysman.assistants.util.OsUtils;
import oracle.sysman.assistants.util.OsUtilsBase;
import oracle.sysman.emcp.EMConfig;
import oracle.sysman.emcp.ParamsManager;
import oracle.sysman.emcp.util.ClusterUtil;
import oracle.sysman.emcp.util.FileUtil;
import oracle.sysman.emcp.util.PlatformInterface;
import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Deploys the DVA web application under DB Control.
 * Details:
 *  1. Stops DB Control
 *  2. Applies following changes to server.xml & http-web-site.xml
 *       <OC4J_HOME>/config
 *   - Add following entries to server.xml
 *     <application name="dva" path="<OH>/dv/jlib/dva_webapp.ear" auto-start="true"/>
 *   - Add following entries to http-web-site.xml (NOTE: /dva)
 *     <web-app application="dva" name="dva_webapp" root="/dva" load-on-startup="true" shared="true" />
 *  3. Starts DB Control
 *  4. Removes the db_harden_*.sh scripts from <OH>/dv/bin
 */
public class DeployDVATask extends BaseTask
{
  /**
   * Directory returned by FileUtil.getOC4JDir in executeTask. It is null until then, so copyDVFile
   * and setInstanceHome rely on executeTask having set it first.
   */
  private String m_oc4jHome;
  /**
   * m_oc4jHome plus a trailing separator, so appending "config" gives <oc4jHome>/config. Only
   * setInstanceHome sets it.
   */
  private String m_instanceHome;
  /**
   * Service passed to the OC4J lookup and to the console stop and start commands. It is either the
   * resolved service or the part of the JDBC URL after '@'.
   */
  private String m_service;
  private String m_host;
  /**
   * Static, so whichever constructor or main call sets it last applies to every instance. The
   * no-argument constructor leaves it unchanged, false at first. executeTask uses it to choose
   * Windows service commands over emctl.
   */
  private static boolean m_isWin = false;

  public DeployDVATask ()
  {
    super();
  }

  public DeployDVATask (DvcaSession session)
  {
    super(session);
    // True when os.name contains "WINDOW" in any case, e.g. "Windows Server" matches.
    m_isWin  = System.getProperty("os.name").toUpperCase().indexOf("WINDOW") >= 0;
  }

  // Copy a file from OH/dv/jlib to a location relative to the OC4J home
  protected void copyDVFile(String rootName, String ocName) throws Exception
  {
    copyDVFile(rootName, ocName, true);
  }

  /**
   * The source is always <OH>/dv/jlib/rootName. With relativeToOc4j, m_oc4jHome and targetName are
   * joined with no separator added, so targetName must start with one. Otherwise targetName is
   * taken as a full path.
   */
  protected void copyDVFile(String rootName, String targetName, boolean relativeToOc4j) throws Exception
  {
    String source, target;
    source = new StringBuffer().append(getSession().getArgs().getOracleHome()).append(File.separator)
                               .append("dv").append(File.separator).append("jlib").append(File.separator).append(rootName)
                               .toString();
    target = null;
    if (relativeToOc4j)
    {
      target = new StringBuffer().append(m_oc4jHome).append(targetName).toString();
    }
    else
    {
      target = targetName;
    }
    copyFile(source, target);
  }

  // Update server.xml
  protected void updateServerXML() throws Exception
  {
    try 
    {
      String serverxml = new StringBuffer().append(m_instanceHome).append("config").append(File.separator)
                                           .append("server.xml").toString();

      getSession().out(new StringBuffer().append("DEPLOY_DVA: Modifying ").append(serverxml).toString());

      // Backup pre-DVCA copy

      if (!fileExists(new StringBuffer().append(serverxml).append(".dvca").toString()))
      {
        // The .dvca copy is written only when it is missing, so it keeps the file as it was before
        // the first run, and later runs never overwrite it.
        copyFile(serverxml, new StringBuffer().append(serverxml).append(".dvca").toString());
      }
      XMLDocument xmldoc = getDocument(serverxml);
      Element appSvr = null;
      // Only the first application-server element is used, since the loop breaks after one item.
      // When there is none, appSvr stays null and the file is not rewritten.
      NodeList xmlList = xmldoc.getElementsByTagName("application-server");
      for (int i=0; i<xmlList.getLength(); i++)
      {
        appSvr = (Element)xmlList.item(i);
        break;
      }
      // A rerun finds its "dva" entry already there and leaves the file as it is.
      if (appSvr != null && !hasDvaEntry(xmldoc, "application", "name"))
      {
        // The path points at dva_webapp.ear in <OH>/dv/jlib, the same directory copyDVFile reads
        // from.
        Element appElem = xmldoc.createElement("application");
        appElem.setAttribute("name", "dva");
        appElem.setAttribute("path", new StringBuffer().append(getSession().getArgs().getOracleHome()).append(File.separator)
                                                       .append("dv").append(File.separator).append("jlib").append(File.separator)
                                                       .append("dva_webapp.ear").toString());
        appElem.setAttribute("auto-start", "true");
        appSvr.appendChild(appElem);
        // The whole parsed document is printed back over server.xml, replacing its content. The
        // .dvca copy keeps what was there before the first edit.
        PrintWriter printWriter = new PrintWriter(new FileWriter(serverxml));
        xmldoc.print(printWriter);
        printWriter.close();
      }
    }
    catch (Exception e)
    {
      getSession().err("Modfiy server.xml error", e);     
      // The error is rethrown, so executeTask's handler also records it and skips the restart. The
      // console then stays stopped.
      throw e;
    }
  }

  // Update http-web-site.xml
  protected void updateHttpWebSiteXML() throws Exception
  {
    try 
    {
      String websitexml = new StringBuffer().append(m_instanceHome).append("config").append(File.separator)
                                            .append("http-web-site.xml").toString();
      
      getSession().out(new StringBuffer().append("DEPLOY_DVA: Modifying ").append(websitexml).toString());

      // Backup pre-DVCA copy

      if (!fileExists(new StringBuffer().append(websitexml).append(".dvca").toString()))
      {
        copyFile(websitexml, new StringBuffer().append(websitexml).append(".dvca").toString());
      }
      XMLDocument xmldoc = getDocument(websitexml);

      Element webSite = null;
      NodeList xmlList = xmldoc.getElementsByTagName("web-site");
      for (int i=0; i<xmlList.getLength(); i++)
      {
        webSite = (Element)xmlList.item(i);
        break;
      }
      // Same pattern as updateServerXML: only the first web-site element is used, and the entry is
      // added only when no web-app already has application="dva". root "/dva" is the URL context
      // path of the application.
      if (webSite != null && !hasDvaEntry(xmldoc, "web-app", "application"))
      {
        Element appElem = xmldoc.createElement("web-app");
        appElem.setAttribute("application", "dva");
        appElem.setAttribute("name", "dva_webapp");
        appElem.setAttribute("root", "/dva");
        appElem.setAttribute("load-on-startup", "true");
        appElem.setAttribute("shared", "true");
        webSite.appendChild(appElem);
        PrintWriter printWriter = new PrintWriter(new FileWriter(websitexml));
        xmldoc.print(printWriter);
        printWriter.close();


      }
    }
    catch (Exception e)
    {
      getSession().err("modify http-web-site.xml error", e);     
      throw e;
    }
  }

  /**
   * @return true if an element of the tag has the attribute set to "dva"
   */
  private boolean hasDvaEntry(XMLDocument xmldoc, String tag, String attribute)
  {
    // Searches every element with the tag anywhere in the document, not only under the element
    // being edited. The first match returns true; no elements returns false.
    NodeList xmlList = xmldoc.getElementsByTagName(tag);
    for (int i=0; i<xmlList.getLength(); i++)
    {
      if ("dva".equals(((Element)xmlList.item(i)).getAttribute(attribute)))
      {
        return true;
      }
    }
    return false;
  }

  protected void setInstanceHome()
  {
    // Must run after m_oc4jHome is set. A null home would give the text "null" followed by the
    // separator.
    m_instanceHome = new StringBuffer().append(m_oc4jHome).append(File.separator).toString();

  }

  private static final String EMHOME = "EMHOME=";
  private static final String DOMAINWIN = "Primary Dns Suffix";
  private static final String DOMAINWIN2 = "Node Type";
  private static final String DOMAINNS = "Name:";
  private static final String DOMAINNS2 = "Address:";

  // Tries to find the fully qualified host name (OK if fails to do so)
  protected String getHostByOS(String host) throws Exception
  {
    // On Windows this runs ipconfig /all, elsewhere nslookup, and cuts the domain out of the
    // output. A missing label or any exception gives null, which callers must accept. The branch
    // follows the session arguments' isWindows flag, not m_isWin.
    OsUtils osUtils = OsUtilsBase.getOsUtils();
    String ipscript = new StringBuffer()
                      .append(getSession().getArgs().getOracleHome()).append(File.separator)
                      .append("bin").append(File.separator)
                      .append("dvca_getipc").append(getDVScriptExtension()).toString();
    String results = null;
    String domain = null;
    String output = null;
    String[] cmd = new String[4];
    if (getSession().getArgs().isWindows())
    {
      cmd[0] = new StringBuffer().append(System.getProperty("windir")).append("\\system32\\ipconfig.exe").toString();
      cmd[1] = "/all";
    }
    else
    {
      // Solaris keeps nslookup in /usr/sbin; other systems use /usr/bin.
      String sunpath = System.getProperty("os.name").indexOf("SunOS") >= 0 ? "/usr/sbin/" : "/usr/bin/";
      cmd[0]  = sunpath+"nslookup";
      cmd[1]  = host;
    }
    try
    {
      output = osUtils.execProgNReturnOutput(cmd,null);
      int ind = -1;
      if (getSession().getArgs().isWindows())
      {
        // Trace: from "Primary Dns Suffix . . : corp.example.com" followed by "Node Type . . :
        // Hybrid", the text after the next colon, up to "Node Type", trims to "corp.example.com".
        // The result is host + ".corp.example.com".
        if ((ind = output.indexOf(DOMAINWIN)) >= 0)
        {
          results = output.substring(ind+DOMAINWIN.length()+1);
          if ((ind = results.indexOf(":")) >= 0)
          {
            domain = results.substring(ind+1);
            if ((ind = domain.indexOf(DOMAINWIN2)) > 0)
            {
              domain = domain.substring(0,ind).trim();
              results = host+"."+domain;
              System.out.println(new StringBuffer().append("FQHN:").append(results).toString());
            }
            else
            {
              results = null;
            }
          }
          else
          {
            results = null;
          }
        }
        else
        {
          results = null;
        }
      }
      else
      {
        if ((ind = output.indexOf(DOMAINNS)) >= 0)
        {
          results = output.substring(ind+DOMAINNS.length()+1);
          if ((ind = results.indexOf(DOMAINNS2)) > 0)
          {
            results = results.substring(0,ind).trim();
            System.out.println(new StringBuffer().append("FQHN:").append(results).toString());
          }
          else
          {
            results = null;
          }
        }
        else
        {
          results = null;
        }
      }
    }
    catch (Exception e)
    {
      results = null;
      System.out.println(new StringBuffer().append("FQHN:").append(results).toString());
    }
    return results;
  }


  protected void executeTask () throws Exception
  {    
    EMConfig dbConfig = new EMConfig();
    try
    {
      getSession().out("(**) Validating conditions for DVA installation");

      String orahome = getSession().getArgs().getOracleHome();
      if(orahome == null)
      {
        throw new Exception(StringUtil.getLabel("ERROR_DVA_ORACLE_HOME"));
      }

      // Example: without a resolved service, "jdbc:oracle:thin:@dbhost:1521:orcl" gives
      // "dbhost:1521:orcl". A missing URL or one with no '@' fails the task.
      if (getSession().getArgs().getResolvedService() == null)
      {
        String jdbcurl = getSession().getArgs().getJdbcUrl();
        if (jdbcurl == null)
        {
          throw new Exception(StringUtil.getLabel("ERROR_DVA_SERVICE"));
        }
        int ind;
        if ((ind = getSession().getArgs().getJdbcUrl().indexOf("@")) < 0)
        {
          throw new Exception(StringUtil.getLabel("ERROR_DVA_JDBC"));
        }
        m_service = getSession().getArgs().getJdbcUrl().substring(ind+1);
      }
      else
      {
        m_service = getSession().getArgs().getResolvedService();
      }

      String hostname = ParamsManager.getLocalHost();
      // A null local host is only logged. The run continues and passes null to the OC4J lookup.
      if (hostname == null)
      {
        getSession().out("\t (**) Unexpected error: Invalid local host ");
      }
      getSession().out("\t (**) Proceeding with DVA Deployment");

      // Now we try to get OC4J_HOME for the given hostname
      m_oc4jHome = FileUtil.getOC4JDir(orahome, hostname, ClusterUtil.getLocalNode(), m_service);
      File f = new File(m_oc4jHome);
      // Failing here happens before the console is stopped, so nothing has been changed yet.
      if (!(f.exists() && f.isDirectory()))
      {
        throw new Exception(StringUtil.getLabel("ERROR_DVA_OC4J_HOME"));
      }

      boolean startFlag = false;
      // Must come after the OC4J lookup and before the XML updates, which read m_instanceHome.
      setInstanceHome();

      // Stop DB Console (1 = stop service on Windows)
      if (m_isWin)
      {
        getSession().out("\t (**) Stopping Dbconsole (OS: Windows)");
        startFlag = PlatformInterface.serviceCommand(1,hostname,m_service,orahome);
      }
      else
      {
        getSession().out("\t (**) Stopping Dbconsole");
        startFlag = PlatformInterface.executeEMCTL(new String[] {"stop", "dbconsole"}, m_service, orahome);
      }
      // The stop and start results are only logged. A failed stop does not prevent the XML edits
      // or the start attempt.
      getSession().out(new StringBuffer().append("\t (**) Dbconsole Stop status: ").append(startFlag).toString());

      // Modify server.xml/http-web-site.xml for Applications
      updateServerXML();
      updateHttpWebSiteXML();
      
      // Start DB Console (0 = start service on Windows)
      if (m_isWin)
      {
        getSession().out("\t (**) Starting Dbconsole (OS: Windows)");
        startFlag = PlatformInterface.serviceCommand(0,hostname,m_service,orahome);
      }
      else
      {
        getSession().out("\t (**) Starting Dbconsole");
        startFlag = PlatformInterface.executeEMCTL(new String[] {"start", "dbconsole"}, m_service, orahome);
      }

      getSession().out(new StringBuffer().append("\t (**) Dbconsole Start status: ").append(startFlag).toString());

      try
      {
        String oracleRoot = getSession().getArgs().getOracleHome();
        
        String dvdir = new StringBuffer().append(oracleRoot).append(File.separator)
                                         .append("dv").append(File.separator).append("bin").append(File.separator).toString();
        
        // Each script is deleted only if present, and the result of delete is ignored.
        File f1 = new File(new StringBuffer().append(dvdir).append("db_harden_root.sh").toString());
        
        if(f1.exists())
        {
          f1.delete();
        }
        
        File f2 = new File(new StringBuffer().append(dvdir).append("db_harden_oracle.sh").toString());
        
        if(f2.exists())
        {
          f2.delete();
        }
        
        File f3 = new File(new StringBuffer().append(dvdir).append("db_harden_files.sh").toString());
        
        if(f3.exists())
        {
          f3.delete();
        }
      }
      catch (Exception e)
      {        
        throw e;
      }
      
    }
    catch (Exception e)
    {
      // Every failure in the task is logged, added to the argument errors and rethrown.
      getSession().err("DVCA_ERROR", e);
      getSession().getArgs().addError("DVCA_ERROR",e);
      throw e;
    }
  }

  public static void main(String[] args) throws Exception
  {
    // Setup initial values
    CommandArguments commandArgs = new CommandArguments();
    DvcaSession session = new DvcaSession();
    session.setArgs(commandArgs);
    commandArgs.processArguments(args);
    DeployDVATask dvTask = new DeployDVATask(session);
    m_isWin  = System.getProperty("os.name").toUpperCase().indexOf("WINDOW") >= 0;
    // 0 means deploy, -1 stop OC4J and 1 start OC4J. When both words appear, the later one in args
    // wins.
    int stopOrStart = 0;
    for (int i=0; i< args.length; i++)
    {
      if (args[i].equals("startoc4j"))
      {
        stopOrStart=1;
      }
      else if (args[i].equals("stopoc4j"))
      {
        stopOrStart=-1;
      }
    }
    
    if (stopOrStart == 0)
    {
      dvTask.execute("dva deploy", true);
    }
    else if (stopOrStart == -1)
    {
      dvTask.stopOC4J("manual");
    }
    else if (stopOrStart == 1)
    {
      dvTask.startOC4J("manual");
    }
    
  }
}
