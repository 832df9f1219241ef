package com.dorlavia.lilliput;

import java.io.File;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.ftpserver.ftplet.Authority;

// The FTP server the panel uploads its trips to: Apache FtpServer (test scope) on 127.0.0.1, serving
// a home folder to the user and password the trip threads log in with. Port 0 takes a free port.
// By hand (see README): mvn -B -q test-compile exec:java -Dexec.classpathScope=test
//   -Dexec.mainClass=com.dorlavia.lilliput.LocalFtpServer -Dexec.args="2121 target/ftp"
public class LocalFtpServer {

	public final File home;
	public int port;
	private FtpServer mServer;

	public LocalFtpServer(File home, int port) {
		this.home = home;
		this.port = port;
	}

	public void start() throws Exception {
		home.mkdirs();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(port);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("ftpuser");
		user.setPassword("FTP_PASSWORD");
		user.setHomeDirectory(home.getAbsolutePath());
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		factory.getUserManager().save(user);
		mServer = factory.createServer();
		mServer.start();
		port = factory.getListener("default").getPort();
	}

	public void stop() {
		mServer.stop();
	}

	// the value of the panel's setting lilliput.ftp.host that points at this server
	public String address() {
		return "127.0.0.1:" + port;
	}

	public static void main(String[] args) throws Exception {
		LocalFtpServer server = new LocalFtpServer(new File(args.length > 1 ? args[1] : "target/ftp"),
				args.length > 0 ? Integer.parseInt(args[0]) : 2121);
		server.start();
		System.out.println("READY " + server.address() + " " + server.home.getAbsolutePath());
		Thread.currentThread().join();
	}
}
