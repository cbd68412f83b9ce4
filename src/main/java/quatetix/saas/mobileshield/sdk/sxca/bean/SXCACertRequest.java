/*
 * Serializable request payload holding a command string and one certificate detail record; command
 * has accessors, while certData is read and written directly.
 */
package quatetix.saas.mobileshield.sdk.sxca.bean;

import java.io.Serializable;

public class SXCACertRequest implements Serializable {

    String command;
    public SXCACertResponseCert certData;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }
}
