/*
 * Keeps one shared FTP session for uploading local files into a fixed remote directory. Callers
 * get the single instance, call init with host, credentials and directory, then connectAndLogin,
 * then upload any number of files, and finally disconnect. init creates a new client, so it must
 * run before connecting. connectAndLogin leaves the client in passive, binary mode inside the
 * remote directory, where upload stores each file under its own name. A byte total keeps growing
 * across uploads.
 */
package app.battery.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import com.blankj.utilcode.util.LogUtils;

public class FtpManager {
    private static FtpManager instance = null;
    private String host;
    private String username;
    private String password;
    private String remoteDir;
    private FTPClient client;
    private List<FTPFile> files;
    private String status = "";
    /**
     * Sum of FileInputStream.available() over every file passed to upload, counted before each
     * transfer; init does not reset it.
     */
    private double uploadedBytes;

    private FtpManager(){

    }
    public static FtpManager getInstance() {
        if (instance == null) {
            instance = new FtpManager();
        }
        return instance;
    }
    /**
     * logout runs first, and the finally closes the connection even if logout throws; nothing
     * happens when there is no connected client.
     */
    public void disconnect() throws IOException {
        if (client != null && client.isConnected()) {
            try {
                client.logout();
            } finally {
                client.disconnect();
            }
            LogUtils.i("FTP closeConnect");
        }
    }

    public void init(String host, String username, String password, String remoteDir) {
        this.host = host;
        this.username = username;
        this.password = password;
        this.remoteDir = remoteDir;
        client = new FTPClient();
        files = new ArrayList<>();
    }

    /**
     * Needs init first, since client is null until then. Returns what login reported, but a
     * non-positive reply after login throws instead.
     */
    public boolean connectAndLogin() throws IOException {
        client.setControlEncoding("UTF-8");
        // 连接ftp服务
        client.connect(this.host);
        int reply = client.getReplyCode();
        if (!FTPReply.isPositiveCompletion(reply)) {
            client.disconnect();
            throw new IOException("connect fail: " + reply);
        }
        // 登录
        boolean flag = client.login(this.username, this.password);
        reply = client.getReplyCode();
        // 验证登录
        if (!FTPReply.isPositiveCompletion(reply)) {
            client.disconnect();
            throw new IOException("connect fail: " + reply);
        }
        // The server's system type is cut to its first word, e.g. "UNIX Type: L8" gives "UNIX",
        // which selects the configuration for that server type.
        FTPClientConfig conf = new FTPClientConfig(client.getSystemType().split(" ")[0]);

        conf.setServerLanguageCode("zh");
        client.configure(conf);
        // 启用被动模式
        client.enterLocalPassiveMode();
        // 二进制传输支持
        client.setFileType( FTPClient.BINARY_FILE_TYPE);
        // A failed directory change disconnects and throws, so a normal return means later uploads
        // land in remoteDir.
        if (!client.changeWorkingDirectory(this.remoteDir)) {
            reply = client.getReplyCode();
            client.disconnect();
            throw new IOException("cwd fail: " + reply);
        }
        LogUtils.i("FTP openConnect");
        return flag;
    }

    public boolean upload (File file) throws IOException {
        InputStream fs = new FileInputStream(file);
        try {
            // available() stands in for the file size here; dividing by 1.0 turns the int into a
            // double before adding.
            uploadedBytes += fs.available() / 1.0;
            return client.storeFile(file.getName(), fs);
        } finally {
            fs.close();
        }
    }
}
