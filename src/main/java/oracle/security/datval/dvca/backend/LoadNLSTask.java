/*
 * Loads the translated seed data for codes, factor types, factors, rules, rule sets and realms
 * into DVSYS. The data comes from .dlf files under <OH>/dv/admin, one set per requested language.
 * One argument array is built for DvcaNLSLoader, and if the first attempt did not connect, it is
 * retried with the bequeath URL.
 */
package oracle.security.datval.dvca.backend;

import java.io.File;
import java.util.StringTokenizer;

import oracle.security.datval.dvca.DvcaSession;
import oracle.security.datval.dvca.util.DvcaNLSLoader;

public class LoadNLSTask extends BaseTask
{
  private String m_password;
  private static final String[] NLS_FILES =
  {
    "code","factor_type","factor","rule","rule_set","realm"
  };


  public LoadNLSTask(DvcaSession session, String password)
  {
    super(session);
    m_password = password;
  }

  /**
   * Adds the language suffix: "en" gives rule.dlf, and "fr" gives rule_fr.dlf.
   */
  protected void addLanguageFile(StringBuffer fileName, String language) throws Exception
  {
    StringBuffer ext = new StringBuffer();
    if (!language.equals("en"))
    {
      ext.append("_");
      ext.append(language);
    }
    ext.append(".dlf");
    fileName.append(ext.toString());
  }

  protected void executeTask () throws Exception
  {
    try
    {
      DvcaNLSLoader nls = new DvcaNLSLoader();
      int index = 3;
      int lang = 0;
      String languages = getSession().getArgs().getLanguages();
      if (languages == null) languages = "en";
      // Braces, commas and double quotes all act as delimiters, so {"en","fr"} yields en and fr. A
      // null languages setting means English only.
      StringTokenizer st = new StringTokenizer(languages,"{},\"");
      String[] langs = new String[st.countTokens()];
      while (st.hasMoreTokens()) langs[lang++] = st.nextToken().trim();
      int numExec = NLS_FILES.length*langs.length;
      // Three leading slots hold the URL, the DVSYS user and the password, followed by one path
      // per file per language, grouped by language. Two languages give 3 + 6 × 2 = 15 entries.
      String args[] = new String[numExec+index];
      args[0] = getSession().getArgs().getJdbcUrl();
      args[1] = "DVSYS";
      args[2] = m_password;
      for (int i=0; i < langs.length; i++)
      {
        for(int j=0; j < NLS_FILES.length; j++)
        {          
          StringBuffer nlsName = new StringBuffer(getSession().getArgs().getOracleHome());
          nlsName.append(File.separator);
          nlsName.append("dv");
          nlsName.append(File.separator);
          nlsName.append("admin");
          nlsName.append(File.separator);
          nlsName.append(NLS_FILES[j]);
          addLanguageFile(nlsName, langs[i]);
          args[index++] = nlsName.toString();
        }        
      }
      
      try
      {
        nls.load(args);
      }
      catch (Exception e)
      {
        // A message containing ORA-12541 after its first character is not printed. Other load
        // errors are printed but not thrown, leaving the decision to the retry below.
        if ( e.getMessage().indexOf("ORA-12541") > 0 ) 
        {
          ;
        }
        else
        {
          System.out.println(new StringBuffer().append("Load(error): ").append(e).toString());
        }
      }
      // Try again over the bequeath connection
      if (!nls.getConnected())
      {
        try
        {
          // Only the URL slot changes and the file list is reused. A failure on this second try is
          // rethrown.
          args[0] = getSession().getArgs().getBequethUrl();
          nls.load(args);
        }
        catch (Exception e)
        {
          System.out.println(new StringBuffer().append("Load(error): ").append(e).toString());
          throw e;
        }
      }
    }
    catch (Exception e)
    {
      throw e;
    }
  }
}
