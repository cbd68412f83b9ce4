package quatetix.saas.mobileshield.sdk.sxca.bean;

public class SXCACertRequest {

    String command;
    public SXCACertResponseCert certData;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }
}
