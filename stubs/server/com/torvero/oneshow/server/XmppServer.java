// Replacement for the customer-service module's chat server, which can't be had here: Apache Vysper
// 0.7 (served) on 127.0.0.1, in-memory accounts, STARTTLS with a self-signed test key store. It
// takes every chat account the replacement HTTP server hands out (device registration, staff).
package com.torvero.oneshow.server;

import org.apache.vysper.mina.TCPEndpoint;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.server.XMPPServer;

import java.util.Map;

/**
 * Start with {@code XmppServer.start(apiServer)} (a free port): it sets "oneshow.xmpp.host" and
 * "oneshow.xmpp.port", which the module's XmppConnUtils reads. {@link #stop()} ends it.
 */
public class XmppServer {
	public static final String DOMAIN = "localhost";

	private final XMPPServer server = new XMPPServer(DOMAIN);
	private final AccountManagement accounts;

	private XmppServer(ApiServer api, int port) throws Exception {
		MemoryStorageProviderRegistry providers = new MemoryStorageProviderRegistry();
		accounts = (AccountManagement) providers.retrieve(AccountManagement.class);
		server.setStorageProviderRegistry(providers);
		TCPEndpoint endpoint = new TCPEndpoint();
		endpoint.setPort(port);
		server.addEndpoint(endpoint);
		server.setTLSCertificateInfo(XmppServer.class.getResourceAsStream("xmpp.jks"), "changeit");
		server.start();
		for (Map.Entry<String, String> account : api.getChatAccounts().entrySet()) {
			addUser(account.getKey(), account.getValue());
		}
		api.setChatAccountListener(new ApiServer.ChatAccountListener() {
			@Override
			public void accountCreated(String user, String password) {
				addUser(user, password);
			}
		});
		System.setProperty("oneshow.xmpp.host", "127.0.0.1");
		System.setProperty("oneshow.xmpp.port", String.valueOf(port));
	}

	public static XmppServer start(ApiServer api) {
		try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
			int port = free.getLocalPort();
			free.close();
			return new XmppServer(api, port);
		} catch (Exception e) {
			throw new IllegalStateException("XMPP server did not start", e);
		}
	}

	public void addUser(String user, String password) {
		try {
			accounts.addUser(EntityImpl.parseUnchecked(user + "@" + DOMAIN), password);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Stops it in the background: Vysper's TLS sessions can hold the closing thread a long time. */
	public void stop() {
		Thread stopper = new Thread(new Runnable() {
			@Override
			public void run() {
				server.stop();
			}
		});
		stopper.setDaemon(true);
		stopper.start();
	}
}
