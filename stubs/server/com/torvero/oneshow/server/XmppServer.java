// Replacement for the customer-service module's chat server, which can't be had here: Apache Vysper
// 0.7 (served) on 127.0.0.1, in-memory accounts, STARTTLS with a self-signed test key store (also the app's trust store). It
// takes every chat account the replacement HTTP server hands out (device registration, staff).
package com.torvero.oneshow.server;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.transport.socket.SocketAcceptor;
import org.apache.vysper.charset.CharsetUtil;
import org.apache.vysper.mina.TCPEndpoint;
import org.apache.vysper.mina.codec.StanzaWriteInfo;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.apache.vysper.xmpp.stanza.Stanza;

import java.util.Map;

/**
 * Start with {@code XmppServer.start(apiServer)} (a free port): it sets "oneshow.xmpp.host",
 * "oneshow.xmpp.port" and "oneshow.xmpp.truststore", which the module's XmppConnUtils reads. {@link #stop()} ends it.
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
		java.lang.reflect.Field acceptor = TCPEndpoint.class.getDeclaredField("acceptor");
		acceptor.setAccessible(true);
		((SocketAcceptor) acceptor.get(endpoint)).getFilterChain().replace("xmppCodec", new ProtocolCodecFilter(new Codec()));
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
		System.setProperty("oneshow.xmpp.truststore", new java.io.File(XmppServer.class.getResource("xmpp.jks").toURI()).getPath());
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

	/**
	 * Vysper's codec, mended for two faults of Vysper 0.7 that now and then lost a login or a message:
	 * <ul>
	 * <li>it uses one UTF-8 CharsetEncoder and CharsetDecoder (CharsetUtil's) for every session, and these are not
	 * thread-safe, so two sessions at work at once garbled each other's streams: here one encode or decode runs at a
	 * time;</li>
	 * <li>a session marks its stream opener as written only after handing it on, so a reply that another thread
	 * writes meanwhile (the {@code <proceed/>} to STARTTLS) went out as a second opener, with the XML declaration
	 * and without its end: here only the {@code <stream:stream>} element is written as the opener.</li>
	 * </ul>
	 */
	private static class Codec implements ProtocolCodecFactory {
		private final XMPPProtocolCodecFactory codec = new XMPPProtocolCodecFactory();

		@Override
		public ProtocolEncoder getEncoder(IoSession session) throws Exception {
			final ProtocolEncoder encoder = codec.getEncoder(session);
			return new ProtocolEncoder() {
				@Override
				public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
					Stanza stanza = ((StanzaWriteInfo) message).getStanza();
					boolean opener = "stream".equals(stanza.getName());
					if (((StanzaWriteInfo) message).isWriteProlog() != opener) {
						message = new StanzaWriteInfo(stanza, opener);
					}
					synchronized (CharsetUtil.class) {
						encoder.encode(session, message, out);
					}
				}

				@Override
				public void dispose(IoSession session) throws Exception {
					encoder.dispose(session);
				}
			};
		}

		@Override
		public ProtocolDecoder getDecoder(IoSession session) throws Exception {
			final ProtocolDecoder decoder = codec.getDecoder(session);
			return new ProtocolDecoder() {
				@Override
				public void decode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
					synchronized (CharsetUtil.class) {
						decoder.decode(session, in, out);
					}
				}

				@Override
				public void finishDecode(IoSession session, ProtocolDecoderOutput out) throws Exception {
					synchronized (CharsetUtil.class) {
						decoder.finishDecode(session, out);
					}
				}

				@Override
				public void dispose(IoSession session) throws Exception {
					decoder.dispose(session);
				}
			};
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
