/*
 * Attaches a filter to the shared Smack connection that parses every incoming packet's XML with
 * XmppParserMessage and passes the resulting JSON to an IPacketIntf callback. Parsing happens
 * inside the filter, which always answers false, so the attached PacketListener never receives
 * anything. Listener and filter are static, so building a new instance, or calling stop(), first
 * removes whatever listener an earlier instance registered.
 */
package com.torvero.yst.xmpp;

import android.content.Context;

import com.torvero.yst.api.Const;
import com.torvero.yst.utils.Lg;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONObject;

/**
 * xmpp消息监听类.
 */
public class XmppPacketListener { 
	/**
	 * Static, so only one listener registration is tracked across all instances.
	 */
	private static PacketListener mPacketListener_MSG = null; 
    private static PacketFilter mPacketFilter = null;  

	XMPPConnection mConnection ;
	
	Context context;
	
	IPacketIntf callback;
    public XmppPacketListener(Context context,final IPacketIntf callback)throws XMPPException {   
        debug(">>>>>new XmppPacketListener....");  
        this.context = context;
        this.callback = callback;
        mConnection = XmppConnUtils.getInstance(context).getConnectObj();
		removeConnListener(); 

        mPacketListener_MSG = new PacketListener() {   
            public void processPacket(Packet packet) {   
            }   
        };   
  
        // 消息在过滤器中解析并回调,始终返回false
        mPacketFilter = new PacketFilter() {   
			@Override
			public boolean accept(Packet packet) {
				// Packets with no XML are rejected before logging or parsing.
				if(packet==null || packet.toXML()==null){
					return false;
				}
				debug("  >>>>Rec Xml Message: " + packet.toXML().toString());  
				if(callback!=null){
					// A parse or callback error is logged and swallowed here instead of escaping
					// the filter.
					try{
						XmppParserMessage xml = new XmppParserMessage(packet.toXML().toString());
						xml.parser();
						callback.exec(xml.json);
					}catch(Exception e){
						error("解析xml异常:"+e.toString());
					}
				}else{
					error("callback is null!");
				}
				
				return false;
			}   
            
        };   
        mConnection.addPacketListener(mPacketListener_MSG, mPacketFilter);  
    }
    
    
    public void stop(){
    	debug("stop() connect...");
		removeConnListener();
    }
    
    

    /**
     * Does nothing when no connection was obtained; only the listener is removed from the
     * connection, while the filter reference is just cleared.
     */
    private void removeConnListener() {
		if (mConnection != null) {
			if (mPacketListener_MSG != null) {
				mConnection.removePacketListener(mPacketListener_MSG);
				mPacketListener_MSG = null;
			}
			if (mPacketFilter != null) {
				mPacketFilter = null;
			}
		}

	}
    protected void debug(String message){
    	if(Const.debug_xmpp){
    		Lg.debug(message);
    	}
    }
    protected void info(String message){
    	if(Const.debug_xmpp){
    		Lg.info(message);
    	}
    }
    protected void error(String message){
    	if(Const.debug_xmpp){
    		Lg.error(message);
    	}
    }
    protected void error(Exception e){
    	if(Const.debug_xmpp){
    		Lg.error(e);
    	}
    }
    
    
    /**
     * exec runs inside the filter, on whichever thread the connection uses to check packets.
     */
    public interface IPacketIntf{
    	public void exec(JSONObject json);
    }
}
