/*
 * Mutable holder describing one downloaded file: its local and server directories, file name and
 * full local path. All four are plain fields set separately. The full path is not derived from the
 * directory and name, so a caller that changes one must update the others itself.
 */
package sinfo.clientagent.api;

public class FileDownloadInfo {
    private String localDir;
    private String serverDir;
    private String fileName;
    private String fullLocalPath;
    public String getLocalDir() {
        return this.localDir;
    }
    public void setLocalDir(String localDir) {
        this.localDir = localDir;
    }
    public String getServerDir() {
        return this.serverDir;
    }
    public void setServerDir(String serverDir) {
        this.serverDir = serverDir;
    }
    public String getFileName() {
        return this.fileName;
    }
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
    public String getFullLocalPath() {
        return this.fullLocalPath;
    }
    public void setFullLocalPath(String fullLocalPath) {
        this.fullLocalPath = fullLocalPath;
    }

}
