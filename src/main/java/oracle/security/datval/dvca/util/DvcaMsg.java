/*
 * Holds the English texts of the labels that StringUtil.getLabel looks up by key; the locale
 * bundles such as DvcaMsg_fr give only the three password prompts and fall back here for every
 * other key.
 */
package oracle.security.datval.dvca.util;

import java.util.ListResourceBundle;

/**
 * Default (English) texts of the labels
 *
 */
public class DvcaMsg extends ListResourceBundle
{
    /**
     * Each row pairs a key with its text; the keys returned by getGeneralExceptionKey, such as
     * ERROR_ENABLE_GENERAL and ERROR_DISABLE_GENERAL, must be here, since a key found in no bundle
     * of the chain makes getString throw MissingResourceException.
     */
    private static final Object[][] m_contents =
    {
        { "DVCA_START", "dvca started" },
        { "DVCA_STOP", "dvca stopped" },
        { "DVCA_ERROR", "dvca error" },
        { "ERROR_EXIT", "dvca ended with errors" },
        { "ERROR_INVALID_ACTION", "Invalid action: " },
        { "ERROR_PARAMETER", "Invalid parameter" },
        { "ERROR_TASK_GENERAL", "Error in task" },
        { "TASK_START", "Starting task" },
        { "USAGE_INSTRUCTIONS", "Usage:" },
        { "CONNECT_SYS_PASSWORD", "Enter SYS password:" },
        { "CONNECT_OWNER_PASSWORD", "Enter DV owner password:" },
        { "CONNECT_ACCTMGR_PASSWORD", "Enter DV account manager password:" },
        { "ERROR_SYS_CONN", "Unable to connect as SYS" },
        { "ERROR_DVSYS_CONN", "Unable to connect as DVSYS" },
        { "ERROR_OWNER_CONN", "Unable to connect as the DV owner" },
        { "ERROR_ACCTMGR_CONN", "Unable to connect as the DV account manager" },
        { "ERROR_LOG_FILE", "Unable to write the log file" },
        { "ERROR_DIR_ORACLE", "The Oracle home directory does not exist" },
        { "ERROR_DIR_DATA", "The data directory does not exist" },
        { "ERROR_INSTALL_GENERAL", "The DV option configuration failed" },
        { "ERROR_ENABLE_GENERAL", "Enabling the DV protections failed" },
        { "ERROR_DISABLE_GENERAL", "Disabling the DV protections failed" },
        { "ERROR_DVA_ORACLE_HOME", "No Oracle home given" },
        { "ERROR_DVA_SERVICE", "No service or JDBC connection string given" },
        { "ERROR_DVA_JDBC", "The JDBC connection string names no service after '@'" },
        { "ERROR_DVA_OC4J_HOME", "The console's OC4J home does not exist" },
    };

    /**
     * @return the label keys and their texts
     */
    protected Object[][] getContents()
    {
        // ListResourceBundle reads this array when it first builds its lookup table; the same
        // static array is returned on each call.
        return m_contents;
    }
}
