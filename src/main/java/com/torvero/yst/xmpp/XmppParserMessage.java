package com.torvero.yst.xmpp;

import com.torvero.yst.utils.DateUtils;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 把收到的xmpp包(xml文本)解析成 json:
 * packet(根节点名: message/presence/iq), id, from, to, type(属性, 没有时为""),
 * subject, body, thread(子节点文本), error(错误条件名, 如 service-unavailable),
 * time(离线消息的发送时间 yyyy-MM-dd HH:mm:ss, 取自 delay 或 jabber:x:delay 的 stamp; 没有时为"").
 */
public class XmppParserMessage {

	private String xml;
	public JSONObject json = new JSONObject();

	public XmppParserMessage(String xml) {
		this.xml = xml;
	}

	public void parser() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		Element root = doc.getDocumentElement();
		json.put("packet", localName(root));
		json.put("id", root.getAttribute("id"));
		json.put("from", root.getAttribute("from"));
		json.put("to", root.getAttribute("to"));
		json.put("type", root.getAttribute("type"));
		json.put("subject", "");
		json.put("body", "");
		json.put("thread", "");
		json.put("error", "");
		json.put("time", "");

		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element e = (Element) node;
			String name = localName(e);
			if ("subject".equals(name) || "body".equals(name) || "thread".equals(name)) {
				json.put(name, e.getTextContent());
			} else if ("error".equals(name)) {
				json.put("error", getErrorCondition(e));
			} else if ("delay".equals(name) || ("x".equals(name) && "jabber:x:delay".equals(e.getNamespaceURI()))) {
				Date date = parseStamp(e.getAttribute("stamp"));
				if (date != null) {
					json.put("time", DateUtils.formatDateTime(date));
				}
			}
		}
	}

	private static String localName(Node node) {
		return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
	}

	/** 第一个子元素名(错误条件), 没有时用 code 属性 */
	private static String getErrorCondition(Element error) {
		NodeList list = error.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
				return localName(list.item(i));
			}
		}
		return error.getAttribute("code");
	}

	/** stamp 为UTC时间: 2015-03-02T10:20:30Z, 2015-03-02T10:20:30.123Z 或 20150302T10:20:30 */
	private static Date parseStamp(String stamp) {
		if (stamp == null || stamp.length() == 0) {
			return null;
		}
		String[] patterns = { "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyyMMdd'T'HH:mm:ss" };
		for (String p : patterns) {
			try {
				SimpleDateFormat f = new SimpleDateFormat(p);
				f.setLenient(false);
				f.setTimeZone(TimeZone.getTimeZone("UTC"));
				return f.parse(stamp);
			} catch (Exception e) {
			}
		}
		return null;
	}
}
