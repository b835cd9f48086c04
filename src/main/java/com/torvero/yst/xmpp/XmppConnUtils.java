package com.torvero.yst.xmpp;

import android.content.Context;
import android.os.Handler;

import com.torvero.yst.api.Const;
import com.torvero.yst.dao.UrlConst;
import com.torvero.yst.utils.HttpJsonUtils;
import com.torvero.yst.utils.Lg;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

import java.net.URI;

/**
 * 与xmpp服务器的连接(全局一个).
 * 服务器默认为SDK接口(UrlConst.BASE_URL, 经 HttpJsonUtils 改向后)的主机, 端口5222; 可用 setServerIp / setServerPort 修改,
 * 也可用系统属性 oneshow.xmpp.host / oneshow.xmpp.port 指定.
 * 使用 STARTTLS, 校验服务器证书; 信任的证书默认取 smack 的信任库, 可用系统属性 oneshow.xmpp.truststore 指定另一个(JKS, 密码 changeit).
 */
public class XmppConnUtils {

	public static final String PROP_HOST = "oneshow.xmpp.host";
	public static final String PROP_PORT = "oneshow.xmpp.port";
	public static final String PROP_TRUSTSTORE = "oneshow.xmpp.truststore";
	public static final int DEFAULT_PORT = 5222;

	private static XmppConnUtils instance;

	private Context context;
	private String mServerIp;
	private int mServerPort;
	private XMPPConnection mConnection;

	private XmppConnUtils(Context context) {
		this.context = context;
	}

	public static synchronized XmppConnUtils getInstance(Context context) {
		if (instance == null) {
			instance = new XmppConnUtils(context);
		}
		return instance;
	}

	public void setServerIp(String ip) {
		mServerIp = ip;
	}

	public void setServerPort(int port) {
		mServerPort = port;
	}

	public boolean isConnect() {
		XMPPConnection conn = mConnection;
		return conn != null && conn.isConnected();
	}

	/** 当前连接, 没有连接过时为null */
	public XMPPConnection getConnectObj() {
		return mConnection;
	}

	/**
	 * 建立新连接(原有连接先断开), 失败时抛出异常. 连接状态由调用者(XmppLogin)通过 handler 通知, 这里不用.
	 */
	public synchronized void openConnect(Handler handler) throws Exception {
		closeConnect();
		// 没有 setServerIp / setServerPort 时每次连接前读系统属性
		String ip = mServerIp != null ? mServerIp : System.getProperty(PROP_HOST, URI.create(HttpJsonUtils.mapFixedHost(UrlConst.BASE_URL)).getHost());
		int port = mServerPort > 0 ? mServerPort : Integer.getInteger(PROP_PORT, DEFAULT_PORT);
		debug("connect to " + ip + ":" + port);
		ConnectionConfiguration config = new ConnectionConfiguration(ip, port);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
		config.setSelfSignedCertificateEnabled(false);
		config.setVerifyChainEnabled(true);
		config.setVerifyRootCAEnabled(true);
		config.setNotMatchingDomainCheckEnabled(true);
		config.setExpiredCertificatesCheckEnabled(true);
		String truststore = System.getProperty(PROP_TRUSTSTORE);
		if (truststore != null) {
			config.setTruststorePath(truststore);
		}
		XMPPConnection conn = new XMPPConnection(config) {
			// smack 3.2.1 reports a refused password as "SASL authentication PLAIN failed: not-authorized";
			// XmppLogin looks for the text "authentication failed" (STATUS_PWD_ERROR)
			@Override
			public synchronized void login(String username, String password, String resource) throws XMPPException {
				try {
					super.login(username, password, resource);
				} catch (XMPPException e) {
					throw String.valueOf(e.getMessage()).startsWith("SASL authentication") ? new XMPPException(
							"SASL authentication failed: " + e.getMessage(), e) : e;
				}
			}
		};
		conn.connect();
		// 等服务器的流特性(SASL机制)到了再返回: 否则 login 改用服务器不支持的旧式认证, 没有回应
		long end = System.currentTimeMillis() + org.jivesoftware.smack.SmackConfiguration.getPacketReplyTimeout();
		while (!conn.getSASLAuthentication().hasNonAnonymousAuthentication() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		mConnection = conn;
		// 记录连接断开/重连失败
		try {
			new XmppConnListener(context, null).addConnListener();
		} catch (Exception e) {
			error(e);
		}
	}

	public synchronized void closeConnect() {
		XMPPConnection conn = mConnection;
		mConnection = null;
		if (conn != null) {
			try {
				conn.disconnect();
			} catch (Exception e) {
				error(e);
			}
		}
	}

	protected void debug(String message) {
		if (Const.debug_xmpp) {
			Lg.debug(message);
		}
	}

	protected void error(Exception e) {
		if (Const.debug_xmpp) {
			Lg.error(e);
		}
	}
}
