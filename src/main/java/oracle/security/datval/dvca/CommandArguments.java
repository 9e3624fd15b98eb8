package oracle.security.datval.dvca;

import java.io.EOFException;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import oracle.security.datval.dvca.jdbc.JdbcConnection;
import oracle.security.datval.dvca.util.DvcaMsg;
import oracle.security.datval.dvca.util.StringUtil;

/**
 * Holds the parsed command-line options, fills in defaults, prompts for missing passwords, checks
 * them per action and opens the described database connections. Results are kept in m_valArg and
 * the error list.
 */
public class CommandArguments
{
// CONSTANTS //
public static final String LOG_FILE        = "dvca.log";
public static final String ACTION_DEINSTALL = "deinstall";
public static final String ACTION_OPTION = "option";
public static final String ACTION_DISABLE = "disable";
public static final String ACTION_ENABLE = "enable";

// INSTANCE VARIABLES //
private String m_hostname = null;
private String m_action;
private String m_template;

private String m_owner;
private String m_ownerPass;

private String m_acctMgr;
private String m_acctMgrPass;

private String m_dvsysPass = null;
private boolean m_dvsysPass_set = false;

private String m_sysPass;

private String m_oracleHome;
private String m_dataHome;
private String m_jdbcUrl;
private String m_logfile = LOG_FILE;
private String m_service;
private String m_langs;
private boolean m_sameAccount;
private boolean m_pubprivs = false;
private boolean m_decrypt = true;
private boolean m_debug = false;
private String m_bequethUrl;

private boolean m_isRac = false;
private String m_racNode;

// Operating system
private boolean m_isWin = false;
private String m_osPath;

// Listener name
private String m_listenerName;

// --------------------------------------------------------------------------

/**
  * Errors in command line arguments
  */
private ArrayList m_errors = new ArrayList();

// --------------------------------------------------------------------------

/**
  * Validation status of command line arguments
  */
private boolean m_valArg = false;

// --------------------------------------------------------------------------


public void clearErrors()
{ 
  // Replaces the list instead of clearing it, so a list obtained earlier from getErrors keeps its
  // old entries.
  m_errors = new ArrayList();
}


public void validateArguments()
throws Exception
{
  clearErrors();
  // Runs before the prompts, so an account manager defaulted to the owner is not prompted for
  // separately.
  setAccountParameters();

  // Throws when neither -service nor -jdbc_str was given, because getResolvedService needs a JDBC
  // URL. This holds even when no action is set.
  setOracleProperties();
  
  // No action counts as valid and prompts for nothing. An unrecognised action leaves m_valArg as
  // it was.
  if (m_action == null)
  {
    m_valArg = true;
  }
  else if (m_action.equals(ACTION_OPTION))
  {
    promptAllPasswords();
    validateInstall(false);
  }
  else if (m_action.equals(ACTION_DISABLE))
  {
    promptSysAndOwnerPasswords();
    validateDisable();
  }
  else if (m_action.equals(ACTION_ENABLE))
  {
    promptSysAndOwnerPasswords();
    validateEnable();
  }
  else if (m_action.equals(ACTION_DEINSTALL))
  {
    promptJustSysPassword();
    validateDeInstall();
  }
}


private void validateDeInstall()
{
  m_valArg = !(m_sysPass == null || m_oracleHome == null ||
     (m_service == null && m_jdbcUrl == null) );
}


private ResourceBundle getBundle()
{
  // Falls back to the default DvcaMsg bundle when the locale has no dedicated class or loading one
  // fails. The failure is only reported on stderr.
  ResourceBundle resBundle = new DvcaMsg();
  
  try
  {
    Locale locale = Locale.getDefault();
    String lang = locale.getLanguage();

    if (lang.equals("de") || lang.equals("es") || 
        lang.equals("fr") || lang.equals("it") || 
        lang.equals("ja") || lang.equals("ko"))
    {
      resBundle = (ResourceBundle) Class.forName("oracle.security.datval.dvca.util.DvcaMsg_" + lang).newInstance();
    }

    // Try the complete Locale string - such as 'pt_BR' //
    String sLocale = locale.toString();
    // Checked after the language test. These locales' languages are not in that list, so only one
    // bundle class is loaded.
    if (sLocale.equals("pt_BR") || sLocale.equals("zh_CN") || sLocale.equals("zh_TW"))
    {
      resBundle = (ResourceBundle) Class.forName("oracle.security.datval.dvca.util.DvcaMsg_" + sLocale).newInstance();
    }
  }
  catch (Exception e)
  {
    System.err.println("getBundle() " + e);
  }
  
  return resBundle;
}


/**
  * Read one line from the stream while a background thread masks the
  * echoed keystrokes.
  */
public static final char[] getPassword(InputStream in)
throws IOException
{
  MaskingThread maskingthread = new MaskingThread();
  Thread thread = new Thread(maskingthread);
  thread.start();

  char[] lineBuffer;
  char[] buf;
  buf = lineBuffer = new char[128];

  int room = buf.length;
  int offset = 0;

  int c;

  loop:
  while (true)
  {
    switch (c = in.read())
    {
      // End of stream ends the line just as '\n' does. With nothing read it ends the prompting, as
      // no answer can come.
      case -1:
        if (offset == 0)
        {
          maskingthread.stopMasking();
          throw new EOFException();
        }
      case '\n':
        break loop;

      // A lone '\r' is followed by some other byte, which is pushed back to be read next. The '\r'
      // itself is still stored in the buffer.
      case '\r':
        int c2 = in.read();
        if ((c2 == '\n') || (c2 == -1))
        {
          break loop;
        }
        if (!(in instanceof PushbackInputStream))
        {
          in = new PushbackInputStream(in);
        }
        ((PushbackInputStream)in).unread(c2);
        break;

      default:
      break;
    }

    // A full buffer grows by 128 and the old one is blanked with spaces, so no stray copy of the
    // typed characters remains. Example: the 129th character finds offset = 128, a 256-slot buffer
    // is made and room becomes 127.
    if (--room < 0)
    {
      buf = new char[offset + 128];
      room = buf.length - offset - 1;
      System.arraycopy(lineBuffer, 0, buf, 0, offset);
      Arrays.fill(lineBuffer, ' ');
      lineBuffer = buf;
    }
    buf[offset++] = (char)c;
  }

  // Masking stops only after the line terminator is read, so every keystroke of the line gets
  // overwritten.
  maskingthread.stopMasking();

  char tchar[] = new char[offset];
  System.arraycopy(buf, 0, tchar, 0, offset);
  Arrays.fill(buf, ' ');
  return tchar;
}

/**
  * Background thread - masks out the password keystrokes
  *
  */
static class MaskingThread extends Thread
{
  /**
   * True until stopMasking() clears it. It starts true, so a line read before run() begins still
   * ends the masking. It is volatile so the reading thread's write reaches the loop.
   */
  private volatile boolean masking = true;
  private char masker = ' ';

  public void run()
  {
    int priority = Thread.currentThread().getPriority();
    // Maximum priority keeps the overwrite close behind each echo. The finally block restores the
    // earlier priority.
    Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
    try
    {
      while(masking)
      {
        // Backspace, mask character, backspace overwrites whatever character the console just
        // echoed, about once per millisecond.
        System.out.print("\b" + masker + "\b");
        try
        {
          // attempt masking at this rate
          Thread.currentThread().sleep(1);
        }catch (InterruptedException iex)
        {
          Thread.currentThread().interrupt();
          return;
        }
      }
    }
    finally
    { // restore the original priority
      Thread.currentThread().setPriority(priority);
    }
  }

  /**
    * This method halts the masking.
    */
  public void stopMasking()
  {
    this.masking = false;
  }
}

// --------------------------------------------------------------------------


/**
  * Prompt user for a password - do not echo the keystrokes
  *
  * @return password the password
  * @throws Exception an exception
  */

private String promptForPassword(String promptMessageLabel, String promptErrorLabel)
throws Exception
{
  // Asks until a non-blank answer is given. CR and LF become spaces and the result is trimmed, so
  // leading and trailing whitespace is dropped.
  String password = null;
  String prompt = getBundle().getString(promptMessageLabel);
  
  for(;;)
  {
    System.out.println(prompt);
    System.out.flush();
    password = String.valueOf(getPassword(System.in));
    if (password != null)
    {
      password = password.replace('\n', ' ').replace('\r', ' ').trim();

      if (password.length() > 0)
      {
        return password;
      }
    }
    System.out.println();
  }
}


/**
  * Prompt user for the SYS password.
  *
  * @return password The required SYS password
  * @throws Exception an exception
  */
private String promptForSysPassword()
throws Exception
{
  return promptForPassword("CONNECT_SYS_PASSWORD", "CONNECT_MISSING_SYS_PASSWORD");
}

// --------------------------------------------------------------------------


/**
  * Prompt user for the dvowner password.
  *
  * @return password The required DVOWNER password
  * @throws Exception an exception
  */
private String promptForOwnerPassword()
throws Exception
{
  return promptForPassword("CONNECT_OWNER_PASSWORD", "CONNECT_MISSING_OWNER_PASSWORD");
}

// --------------------------------------------------------------------------


/**
  * Prompt user for the account manager password.
  *
  * @return password The required account manager password
  * @throws Exception an exception
  */
private String promptForAMPassword()
throws Exception
{
  return promptForPassword("CONNECT_ACCTMGR_PASSWORD", "CONNECT_MISSING_ACCTMGR_PASSWORD");
}


// --------------------------------------------------------------------------

private String promptFordvSysPassword()
throws Exception
{
  String password = null;
  String prompt = "DVSYS Password: ";

  // Same loop as promptForPassword, but with a fixed English prompt not taken from the bundle.
  for(;;)
  {
    System.out.println(prompt);
    System.out.flush();
    password = String.valueOf(getPassword(System.in));

    if (password != null)
    {
      password = password.replace('\n', ' ').replace('\r', ' ').trim();
      if (password.length() > 0)
      {
        return password;
      }
    }
    System.out.println();
  }
}


private void promptJustSysPassword()
{
  try
  {
    if (m_sysPass == null)
    {
      m_sysPass = promptForSysPassword();
    }
  }
  catch (Exception e)
  {
    // A failed prompt is printed and swallowed. The password stays null and the validation step
    // then rejects the arguments.
    System.out.println(e);
  }
}


/**
  * Prompt for SYS and DV owner passwords.
  *
  */
private void promptSysAndOwnerPasswords()
{
  try
  {
    if (m_sysPass == null)
    {
      m_sysPass = promptForSysPassword();
    }

    if (m_ownerPass == null)
    {
      m_ownerPass = promptForOwnerPassword();
    }
  }
  catch (Exception e)
  {
    System.out.println(e);
  }
}


/**
  * Prompt for passwords.
  *
  */
private void promptAllPasswords()
{
  try
  {
    if (m_sysPass == null)
    {
      m_sysPass = promptForSysPassword();
    }

    if (m_ownerPass == null)
    {
      m_ownerPass = promptForOwnerPassword();
    }

    // The account manager is not prompted for when it shares the owner account: it takes the
    // owner password, which may have been typed only now.
    if (isSameAccount())
    {
      m_acctMgrPass = m_ownerPass;
    }
    else if (m_acctMgrPass == null)
    {
      m_acctMgrPass = promptForAMPassword();
    }
  }
  catch (Exception e)
  {
    System.out.println(e);
  }
}


/**
  * Validate the arguments for the install action
  *
  */
private void validateInstall(boolean fromDatabase)
{
  if (m_owner     == null || m_ownerPass  == null ||
      m_acctMgrPass == null || m_oracleHome == null ||
      m_jdbcUrl   == null)
  {
    m_valArg = false;
  }
  else
  {
    m_valArg = true;
    if (m_sysPass == null)
    {
      // Without a SYS password, the owner password is used for SYS.
      m_sysPass = m_ownerPass;
    }
  }

  // The log file is checked only if the arguments passed, and ORACLE_HOME only if the log file
  // passed, so at most one of their errors is recorded.
  if (m_valArg)
    m_valArg = validateLogFile();

  if (m_valArg)
    m_valArg = validateOraHome();
}


private void validatePostCreate()
throws Exception
{
  // Verify arguments related to the owner
  if (m_owner   == null || m_ownerPass  == null ||
      m_sysPass == null || m_service    == null)
  {
    m_valArg = false;
  }
  else
  {
    m_valArg = true;
    setJdbcUrlFromService(m_service);
  }

  // Now verify SYS connection
  if (m_valArg)
  {
    m_valArg = (getSysConnection(true) != null);
  }
}


private void validateEnable()
throws Exception
{
  // Verify arguments related to the owner
  if (m_owner   == null || m_ownerPass  == null ||
      m_sysPass == null || m_service    == null)
  {
    m_valArg = false;
  }
  else
  {
    m_valArg = true;
    // Enable and disable need -service. The JDBC URL is rebuilt from it, replacing any -jdbc_str
    // value.
    setJdbcUrlFromService(m_service);
  }

  // Now verify SYS connection
  if (m_valArg)
  {
    // Connects and closes at once, as a test. A failed connection throws out of this method
    // instead of clearing m_valArg.
    m_valArg = (getSysConnection(true) != null);
  }

  // Now verify owner connection
  if (m_valArg)
  {
    m_valArg = (getOwnerConnection(true) != null);
  }
}


private void validateDisable()
throws Exception
{
  validateEnable();
}


// --------------------------------------------------------------------------

public JdbcConnection getSysConnection(boolean close)
throws Exception
{
  return getSysConnection(close, "sysdba");
}


public JdbcConnection getSysConnection(boolean close, String logonType)
throws Exception
{
  JdbcConnection conn = null;
  
  try
  {
    Properties props = new Properties();
    props.put("user", "SYS");
    props.put("password", m_sysPass);
    props.put("internal_logon", logonType);


    try
    {
      conn = new JdbcConnection(m_jdbcUrl, props);
    }
    catch (Exception e1)
    {
      // If the given URL fails, a bequeath URL built from ORACLE_HOME and the resolved service is
      // tried. Only a failure of this second attempt is recorded, logged and rethrown.
      conn = new JdbcConnection(getBequethUrl(), props);
    }
  }
  catch (Exception e)
  {
    addError("ERROR_SYS_CONN", e);

    logErrorMessage("connect SYS", e);

    throw e;
  }
  finally
  {
    // With close set, the returned connection is already closed. The validate methods use it only
    // as a non-null success marker.
    if (conn != null && close)
      conn.close();
  }

  return conn;
}


public void addError(String labelKey, Exception e)
{
  // Each error adds two entries: the localized label, then the exception text. printErrors prints
  // one per line, and getErrorsAsString joins them with ". ".
  m_errors.add(StringUtil.getLabel(labelKey));
  m_errors.add(e.toString());
}

// --------------------------------------------------------------------------


public JdbcConnection getDVSysConnection(boolean close)
throws Exception
{
  JdbcConnection conn = null;
  // Uses the DVSYS password from -dvsys_passwd when given, otherwise the owner password.
  String dvSysPass = getdvSysPass();

  try
  {
    try
    {
      conn = new JdbcConnection(m_jdbcUrl, "DVSYS", dvSysPass);
    }
    catch (Exception e1)
    {
      conn = new JdbcConnection(getBequethUrl(), "DVSYS", dvSysPass);
    }
  }
  catch (Exception e)
  {
    addError("ERROR_DVSYS_CONN", e);

    logErrorMessage("connect DVSYS", e);

    throw e;
  }
  finally
  {
    if (conn != null && close)
      conn.close();
  }

  return conn;
}


public JdbcConnection getOwnerConnection(boolean close)
throws Exception
{
  JdbcConnection conn = null;

  try
  {
    try
    {
      conn = new JdbcConnection(m_jdbcUrl, m_owner, m_ownerPass);
    }
    catch (Exception e1)
    {
      conn = new JdbcConnection(getBequethUrl(), m_owner, m_ownerPass);
    }
  }
  catch (Exception e)
  {
    addError("ERROR_OWNER_CONN", e);

    logErrorMessage("connect DV_OWNER", e);

    throw e;
  }
  finally
  {
    if (conn != null && close)
      conn.close();
  }

  return conn;
}



// --------------------------------------------------------------------------


public JdbcConnection getAcctManagerConnection(boolean close)
throws Exception
{
  JdbcConnection conn = null;

  try
  {
    try
    {
      conn = new JdbcConnection(m_jdbcUrl, m_acctMgr, m_acctMgrPass);
    }
    catch (Exception e1)
    {
      conn = new JdbcConnection(getBequethUrl(), m_acctMgr, m_acctMgrPass);
    }
  }
  catch (Exception e)
  {
    addError("ERROR_ACCTMGR_CONN", e);

    logErrorMessage("connect DV_ACCTMGR", e);

    throw e;
  }
  finally
  {
    if (conn != null && close)
      conn.close();
  }

  return conn;
}


// --------------------------------------------------------------------------


public void logErrorMessage(String task, Exception e)
{
  logMessage(task + ":" + e.toString());
}


/**
  * Log an arbitrary message
  *
  * @param sMessage Text to log
  */
public void logMessage(String sMessage)
{
  String sTime = StringUtil.getInstance().fromCurrentDateTimeSeconds();
  String line = sTime + "\t" + sMessage;

  // The console gets the bare message, while the file gets it prefixed with a timestamp and a tab.
  System.out.println(sMessage);

  PrintWriter pWtr = null;

  try
  {
    // The -logfile value is used first (dvca.log in the working directory by default). Next comes
    // ORACLE_HOME/assistants/dvca/logs/dvca.log, and ./dvca.log when that directory can't be
    // created.
    String fileName = null;

    // Were we given a log file name?
    if (m_logfile != null)
    {
      fileName = m_logfile;
    }

    // If no log file specified, write to the ORACLE_HOME\assistants\dvca\logs directory
    else if (m_oracleHome != null)
    {
      StringBuffer path = new StringBuffer();
      path.append(m_oracleHome);
      path.append(File.separator + "assistants");
      path.append(File.separator + "dvca");
      path.append(File.separator + "logs");
      path.append(File.separator);

      File logDir = new File(path.toString());
      boolean fileDir = true;

      if (logDir.exists() == false)
      {
        fileDir = logDir.mkdirs();
      }

      if (fileDir)
      {
        path.append(LOG_FILE);
        fileName = path.toString();
      }
    }

    // No Oracle home or log supplied. Write to current directory
    if (fileName == null)
    {
      fileName = "." + File.separator + LOG_FILE;
    }

    // Opened in append mode and closed on every call, so entries from earlier calls and runs are
    // kept.
    FileWriter fWriter = new FileWriter(fileName, true);
    pWtr = new PrintWriter(fWriter, true);
    pWtr.println(line);
  }
  catch (Exception e)
  {
    // If the file can't be written, the timestamped line goes to stderr instead.
    System.err.println(line);
  }
  finally
  {
    try
    {
      if (pWtr != null)
        pWtr.close();
    }
    catch (Exception e1)
    { }
  }
}


private boolean validateLogFile()
{
  FileWriter writer = null;
  try
  {
    // Opening without append truncates the file, so each install run starts an empty log that
    // logMessage then appends to. A null name throws and is recorded as ERROR_LOG_FILE.
    writer = new FileWriter(m_logfile);
    writer.write("");

    return true;
  }
  catch (Exception e)
  {
    addError("ERROR_LOG_FILE", e);

    return false;
  }
  finally
  {
    try
    {
      if (writer != null)
        writer.close();
    }
    catch (Exception e) { }
  }
}


/**
  * This method ensures that the ORACLE_HOME directory supplied by the
  * user exists and is a directory.
  *
  * @return boolean flag indicating if the verification was a success
  *
  */
private boolean validateOraHome()
{
  try
  {
    // The base Oracle Home
    File srchDir = new File(m_oracleHome);
    // A null ORACLE_HOME throws in new File and ends in the same ERROR_DIR_ORACLE entry as a
    // missing directory.
    boolean bExists = srchDir.exists();
    boolean isDir = srchDir.isDirectory();

    if (bExists == true && isDir == true)
      return true;

    // If not found, we have an error
    else
      throw new Exception("");
  }
  catch (Exception e)
  {
    addError("ERROR_DIR_ORACLE", e);

    return false;
  }
}


/**
  * This method ensures that the data directory supplied by the user
  * exists and is a directory.
  *
  * @return boolean flag indicating if the verification was a success
  *
  */
private boolean validateDataDirectory()
{
  try
  {
    // The base Oracle Data Home directory
    File srchDir = new File(m_dataHome);
    boolean bExists = srchDir.exists();
    boolean isDir = srchDir.isDirectory();

    if (bExists == true && isDir == true)
      return true;

    // If not found, we have an error
    else
      throw new Exception("");
  }
  catch (Exception e)
  {
    addError("ERROR_DIR_DATA", e);

    return false;
  }
}


/**
  * Set all the Oracle properties
  *
  */
private void setOracleProperties()
throws Exception
{
  if (m_oracleHome == null)
  {
    // Reads the ORACLE_HOME Java system property, not the environment variable.
    m_oracleHome = System.getProperty("ORACLE_HOME");
  }

  if (m_service == null)
  {
    m_service = getResolvedService();
  }

  // When -service was not given, m_service was just derived from the URL, so a URL is built here
  // only from a -service value.
  if (m_jdbcUrl == null && m_service != null)
  {
    setJdbcUrlFromService(m_service);
  }
}


/**
  * If owner account is specified, then the manager account must be the same OR
  * if no manager account is specified, then assume the manager account is the
  * owner's account
  *
  */
public void setAccountParameters()
{
  // With no account manager, it becomes the owner account with the owner's password, which may
  // still be null, and the accounts are marked as the same.
  if (m_acctMgr == null)
  {
    m_acctMgr = m_owner;
    m_acctMgrPass = m_ownerPass;

    setSameAccount(true);
  }
  else
  {
    // An account manager given without a password is prompted for here. A failed prompt leaves the
    // password null.
    if (m_acctMgrPass == null)
    {
      try
      {
        m_acctMgrPass = promptForAMPassword();
      }
      catch (Exception e)
      {
        System.out.println(e);
      }
    }
  }
}


/**
  * Trim down the service name, IP and Port to 8 or less characters
  *
  */
private void cleanJdbcService()
{
  if (m_service != null)
  {
    // Shortens the part before the first dot to 8 characters and keeps the rest. Example:
    // "orcl12345.example.com" becomes "orcl1234.example.com". With no dot, or a dot first, the
    // whole value is cut.
    int indx = m_service.indexOf(".");

    String postfix = "";
    String prefix = m_service;

    if (indx > 0)
    {
      postfix = m_service.substring(indx);
      prefix = m_service.substring(0, indx);
    }

    if (prefix.length() > 8)
    {
      m_service = prefix.substring(0, 8) + postfix;
    }
  }
}


/**
  * Trim down the service name, IP and Port to 8 or less characters
  *
  */
private void cleanJdbcUrl()
{
  if (m_jdbcUrl != null)
  {
    int indx1 = m_jdbcUrl.indexOf("@");
    if (indx1 > 0)
    {
      // Same cut, applied to the text after the first '@'. Example:
      // "jdbc:oracle:oci:@abcdefghij.dom" becomes "jdbc:oracle:oci:@abcdefgh.dom".
      String url = m_jdbcUrl.substring(indx1 + 1);

      int indx = url.indexOf(".");

      String postfix = "";
      String prefix = url;

      if (indx > 0)
      {
        postfix = url.substring(indx);
        prefix = url.substring(0, indx);
      }

      if (prefix.length() > 8)
      {
        m_jdbcUrl = m_jdbcUrl.substring(0, indx1 + 1) + prefix.substring(0, 8) + postfix;
      }
    }
  }
}


/**
  * This method processes the command line arguments.
  *
  * @param args[] The command line options
  */
public void processArguments(String[] args)
throws Exception
{
  String opt;

  // Windows is detected by "WINDOW" in the upper-cased os.name property.
  m_isWin = System.getProperty("os.name").toUpperCase().indexOf("WINDOW") >= 0;

  // Were any options given?
  if (args.length > 0)
  {
    for (int i = 0; i < args.length; i++)
    {
      opt = args[i];

      // Arguments that don't start with '-' are skipped unless an option consumed them as its
      // value. Each value option takes the next argument with args[++i], so a value option given
      // last throws ArrayIndexOutOfBoundsException. Only -languages checks for a following value.
      // Without one it falls through to the unknown-option branch.
      if (opt.startsWith("-"))
      {
        if (opt.substring(1).equals("template"))
        {
          m_template = args[++i];
        }
        else if (opt.substring(1).equals("action"))
        {
          m_action = args[++i];
        }

        // ORACLE_HOME
        else if (opt.substring(1).equals("oh"))
        {
          m_oracleHome = args[++i];
        }

        // Service name
        else if (opt.substring(1).equals("service"))
        {
          m_service = args[++i];
        }

        // SYS password
        else if (opt.substring(1).equals("sys_passwd"))
        {
          m_sysPass = args[++i];
        }

	else if (opt.substring(1).equals("dvsys_passwd"))
	{
	  // -dvsys_passwd takes no value. It prompts right away, during parsing, and marks the DVSYS
	  // password as given.
	  m_dvsysPass_set = true;
	  m_dvsysPass = promptFordvSysPassword();
	}

        // Data home
        else if (opt.substring(1).equals("s_path"))
        {
          m_dataHome = args[++i];
        }

        // Owner account
        else if (opt.substring(1).equals("owner_account"))
        {
          m_owner = args[++i];
        }

        // Owner password
        else if (opt.substring(1).equals("owner_passwd"))
        {
          m_ownerPass = args[++i];
        }

        // Account Manager account
        else if (opt.substring(1).equals("acctmgr_account"))
        {
          m_acctMgr = args[++i];
        }

        // Account Manager password
        else if (opt.substring(1).equals("acctmgr_passwd"))
        {
          m_acctMgrPass = args[++i];
        }

        // JDBC
        else if (opt.substring(1).equals("jdbc_str"))
        {
          m_jdbcUrl = args[++i];
        }
        else if (opt.substring(1).equals("logfile"))
        {
          m_logfile = args[++i];
        }
        else if (opt.substring(1).equals("ospath"))
        {
          m_osPath = args[++i];

          System.out.println("PATH=" + m_osPath);
        }
        else if (opt.substring(1).equals("languages") && i + 1 < args.length)
        {
          m_langs = args[++i];
        }
        else if (opt.substring(1).equals("pubprivs"))
        {
          m_pubprivs = true;
        }
        else if (opt.substring(1).equals("nodecrypt"))
        {
          m_decrypt = false;
        }
        else if (opt.substring(1).equals("debug"))
        {
          m_debug = true;
        }
        // hostname
        else if (opt.substring(1).equals("hostname"))
        {
          m_hostname = args[++i];
        }

        // RAC
        else if (opt.substring(1).equals("rac"))
        {
          m_isRac = true;

          // -rac keeps a node set by an earlier -racnode. Otherwise it uses the local host name up
          // to the first dot, so "node1.example.com" gives "node1". An unresolvable local host
          // throws out of processArguments.
          if (m_racNode == null)
          {
            // Retrieve the local host
            InetAddress localMachine = InetAddress.getLocalHost();

            if (localMachine != null)
            {
              String hostname = localMachine.getHostName();

              if (hostname != null)
              {
                // Is this a fully-qualified host name?
                int indx = hostname.indexOf(".");

                if (indx > 0)
                {
                  m_racNode = hostname.substring(0, indx);
                }
                else
                  m_racNode = hostname;
              }
            }
          }
        }
        else if (opt.substring(1).equals("racnode"))
        {
          m_isRac = true;

          // -racnode overrides an earlier -rac and drops the domain part.
          m_racNode = args[++i];

          // Trim off domain information
          if (m_racNode != null)
          {
            int indx = m_racNode.indexOf(".");

            if (indx > 0)
              m_racNode = m_racNode.substring(0, indx);
          }
        }

        // Use a particular listener
        else if (opt.substring(1).equals("listener"))
        {
          m_listenerName = args[++i];
        }

        // Show the usage
        else if (opt.substring(1).equals("h"))
        {
          // Help exits with status 1, the same as an error.
          printUsage();
          System.exit(1);
        }
        else if (opt.substring(1).equals("help"))
        {
          printUsage();
          System.exit(1);
        }
        // Invalid paramter. Show error message and exit with error
        else
        {
          // Any other option prints usage and exits with status 1 right after recording the error.
          System.out.println("\n\n Error: " + StringUtil.getLabel("ERROR_PARAMETER") +
                             "\n\n");

          String opt_no_hyphen = "?";

          if (opt != null)
          {
            opt_no_hyphen = opt.substring(1);
          }

          // Add error message
          m_errors.add(StringUtil.getLabel("ERROR_PARAMETER"));
          m_errors.add(opt_no_hyphen);

          printUsage();
          System.exit(1);
        }
      }
    }

    // Runs after the loop, so -nodecrypt works in any position. Only the SYS, owner and account
    // manager passwords given on the command line pass through StringUtil.d. The DVSYS password
    // read for -dvsys_passwd does not.
    if (m_decrypt)
    {
      if (m_sysPass != null)
        m_sysPass = StringUtil.d(m_sysPass);

      if (m_ownerPass != null)
        m_ownerPass = StringUtil.d(m_ownerPass);

      if (m_acctMgrPass != null)
        m_acctMgrPass = StringUtil.d(m_acctMgrPass);
    }
  }
  // If no options, show usage and exit with error
  else
  {
    // No arguments at all prints usage and exits with status 1.
    printUsage();
    System.exit(1);
  }
}

// --------------------------------------------------------------------------


/**
  * This method displays usage instructions on DVCA
  *
  */
public void printUsage()
{
  System.out.println(StringUtil.getLabel("USAGE_INSTRUCTIONS"));

  System.out.println("1. dvca -action option -oh <oracle_home> -hostname <physical or virtual hostname>" +
                     " -owner_account <DV owner account name> -owner_passwd <DV owner account password>" +
                     " -jdbc_str <jdbc connection string>" +
                     " -sys_passwd <SYS password>" +
                     " [-dvsys_passwd]" + 
                     " [-acctmgr_account <DV account manager account name>]" +
                     " [-acctmgr_passwd <DV account manager password>]" +
                     " [-logfile ./dvca.log] [-nodecrypt]" +
                     " [-racnode node]" +
                     " [-listener <Listener name>]" +
                     " [-languages {\"[en],[de],[es],[fr],[it],[ja],[ko],[pt_BR],[zh_CN],[zh_TW]\"}]");

  System.out.println("2. dvca -action enable -service <service> -sys_passwd <SYS password>" +
                     " -owner_account <DV owner account name> -owner_passwd <DV owner account password>" +
                     " [-logfile ./dvca.log] [-nodecrypt] [-racnode node] ");

  System.out.println("3. dvca -action disable -service <service> -sys_passwd <SYS password>" +
                     " -owner_account <DV owner account name> -owner_passwd <DV owner account password>" +
                      " [-logfile ./dvca.log] [-nodecrypt] [-racnode node] ");

  System.out.println("4. dvca -help");
}


/**
  * This method displays errors on the command line.
  *
  */
public void printErrors()
{
  if (m_errors != null && m_errors.size() > 0)
  {
    Iterator iter = m_errors.iterator();

    while (iter.hasNext())
    {
      System.err.println(iter.next());
    }
  }
}



/**
  * Return the system PATH variable as typed
  *
  */
public String getOSPath()
{
  return m_osPath;
}


/**
  * Is this a Windows operating system?
  *
  */
public boolean isWindows()
{
  return m_isWin;
}


public boolean isRacEnvironment()
{
  return m_isRac;
}


public String getRacNode()
{
  return m_racNode;
}


public void setAction(String action)
{
  m_action = action;
}


public String getAction()
{
  return m_action;
}


public void setTemplate(String template)
{
  m_template = template;
}


public String getTemplate()
{
  return m_template;
}


public void setOwner(String ownerAcct)
{
  m_owner = ownerAcct;
}


public String getOwner()
{
  return m_owner;
}


public boolean isOwnerSpecified()
{
  return (m_owner     != null && m_ownerPass  != null);
}


public boolean isAcctMgrSpecified()
{
  return (m_acctMgr     != null && m_acctMgrPass  != null);
}


public void setOwnerPass(String ownerPass)
{
  m_ownerPass = ownerPass;
}


public String getOwnerPass()
{
  return m_ownerPass;
}


public void setAcctMgr(String s)
{
  m_acctMgr = s;
}


public String getAcctMgr()
{
  return m_acctMgr;
}


public void setAcctMgrPass(String s)
{
  m_acctMgrPass = s;
}


public String getAcctMgrPass()
{
  return m_acctMgrPass;
}


public void setOracleHome(String s)
{
  m_oracleHome = s;
}


public String getOracleHome()
{
  return m_oracleHome;
}


public void setDataHome(String s)
{
  m_dataHome = s;
}


public String getDataHome()
{
  return m_dataHome;
}


public void setJdbcUrl(String s)
{
  m_jdbcUrl = s;
}


public String getJdbcUrl()
{
  return m_jdbcUrl;
}


public void setLogfile(String s)
{
  m_logfile = s;
}


public String getLogfile()
{
  return m_logfile;
}


public String getLanguages()
{
  return m_langs;
}


public String getHostname()
{
  return m_hostname;
}
// --------------------------------------------------------------------------


public ArrayList getErrors()
{
  // Returns the live list, not a copy. Later additions show up in it until clearErrors replaces
  // the list.
  return m_errors;
}


public String getErrorsAsString()
{
  StringBuffer errBuffer = new StringBuffer();

  Iterator iter = getErrors().iterator();

  while (iter.hasNext())
  {
    errBuffer.append(iter.next());
    errBuffer.append(". ");
  }

  return errBuffer.toString();
}


// --------------------------------------------------------------------------


public void setValArg(boolean vArg)
{
  this.m_valArg = vArg;
}


public boolean isValArg()
{
  return m_valArg;
}


// --------------------------------------------------------------------------


public void setSameAccount(boolean b)
{
  m_sameAccount = b;
}


public boolean isSameAccount()
{
  return m_sameAccount;
}


// --------------------------------------------------------------------------


public boolean hardenPrivileges()
{
  return m_pubprivs;
}


public boolean isDebug()
{
  return m_debug;
}


// --------------------------------------------------------------------------


public void setSysPass(String sysPass)
{
  m_sysPass = sysPass;
}


public String getSysPass()
{
  return m_sysPass;
}



/**
  * Allow the DVSYS password to be set
  *
  */
public void setdvSysPass(String dvsysPass)
{
  m_dvsysPass = dvsysPass;
}



public String getdvSysPass()
{
  // setdvSysPass alone does not set the flag, so a stored DVSYS password is used only after
  // -dvsys_passwd. Otherwise the owner password is returned.
  if (m_dvsysPass_set && m_dvsysPass != null)
    return m_dvsysPass;

  return m_ownerPass;
}

/**
  * Has the user specified a dvsys password?
  *
  */
public boolean isdvSysPassSet()
{
  return m_dvsysPass_set;
}

// --------------------------------------------------------------------------


public void setJdbcUrlFromService(String service)
{
  if (service == null)
    return;

  // A value containing "jdbc:" anywhere is taken as a full URL. Otherwise it becomes an OCI URL,
  // so "orcl" gives "jdbc:oracle:oci:@orcl".
  if (service.indexOf("jdbc:") >= 0)
  {
    setJdbcUrl(service);
  }
  else
  {
    setJdbcUrl("jdbc:oracle:oci:@" + service);
  }
}



public String getService()
{
  return m_service;
}



public String getBequethUrl()
throws Exception
{
  // Built once and cached. It is not rebuilt if the JDBC URL changes later.
  if (m_bequethUrl == null)
  {
    String serviceToUse = getResolvedService();

    m_bequethUrl = JdbcConnection.getBequethUrl(getOracleHome(), serviceToUse);
  }

  return m_bequethUrl;
}



/**
  * Retrieve a service name to use when creating OCI JDBC connections.
  *
  */
public String getResolvedService()
throws Exception
{
  String service = null;

  if (getJdbcUrl() == null)
  {
    throw new Exception(StringUtil.getLabel("ERROR_DVA_SERVICE"));
  }
  else
  {
    // The service is everything after the first '@', so "jdbc:oracle:oci:@host:1521/orcl" gives
    // "host:1521/orcl".
    int indx = getJdbcUrl().indexOf("@");

    if (indx < 0)
      throw new Exception(StringUtil.getLabel("ERROR_DVA_JDBC"));
    else
    {
      service = getJdbcUrl().substring(indx+1);
    }
  }

  return service;
}


public String getListenerName()
  {
    return m_listenerName;
  }

}
