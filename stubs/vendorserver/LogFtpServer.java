// Stand-in for the vendor's FTP server that takes the app's log uploads: Apache FtpServer with one
// user, a password made at start, and a home folder that holds what is uploaded.
package vendorserver;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.net.InetAddress;
import java.util.Collections;
import java.util.UUID;

public class LogFtpServer {
    public static final String USER = "bm2logs";
    public final String password = UUID.randomUUID().toString().substring(0, 12);
    public final File home;
    private final FtpServer server;

    public LogFtpServer(int port, File home) throws FtpException {
        this.home = home;
        home.mkdirs();
        ListenerFactory listener = new ListenerFactory();
        listener.setPort(port);
        // Bound to loopback, so unlike the vendor's server it takes connections from this machine
        // alone.
        listener.setServerAddress(InetAddress.getLoopbackAddress().getHostAddress());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName(USER);
        user.setPassword(password);
        user.setHomeDirectory(home.getAbsolutePath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        users.save(user);
        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        factory.setUserManager(users);
        server = factory.createServer();
    }

    public void start() throws FtpException {
        server.start();
    }

    public void stop() {
        server.stop();
    }
}
