package com.torvero.yst.xmpp;

import android.content.Context;

import com.torvero.yst.api.Const;
import com.torvero.yst.dao.sys.Yst_SysParamDao;
import com.torvero.yst.utils.Lg;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

/**
 * Keeps one ConnectionListener on the shared XMPP connection. The listener field is static, so a
 * new registration through this class replaces the previous one.
 */
public class XmppConnListener
{
    Context context;
    private static ConnectionListener mConnListener=null;
    private XMPPConnection mConnection;

    public XmppConnListener(Context ctx,IConnIntf callback)
    {
        this.context = ctx;
        this.callback = callback;
    }

    public void removeConnListener() throws Exception
    {
        if (mConnListener != null)
        {
            if(mConnection==null)
            {
                mConnection = XmppConnUtils.getInstance(context).getConnectObj();
            }
            mConnection.removeConnectionListener(mConnListener);
            // Clearing the static field makes a repeated call a no-op.
            mConnListener = null;
        }  
    }
    
    /**
     * 连接监听 
     * @throws Exception 
     */
    public void addConnListener() throws Exception
    {
        if(mConnection==null)
        {
            // The connection is fetched once and reused on later calls.
            mConnection = XmppConnUtils.getInstance(context).getConnectObj();
        }
        // Dropping the previous listener first means close events are not logged twice.
        removeConnListener();

        mConnListener = new ConnectionListener()
        {
            public void connectionClosed()
            {         
                error(" >>>>>>XmppConnListener/connectionClosed ");
            }
            
            public void connectionClosedOnError(Exception e)
            {
                error("--===========================");
                error(" connectionClosedOnError ");
                error("--===========================");
                error(e);
                if (callback != null)
                {
                    callback.exec(e);
                }
            }
            
            // Reconnect progress and success are ignored. Only closes and failed reconnections are
            // logged.
            public void reconnectingIn(int seconds)
            {
            }
            
            public void reconnectionSuccessful()
            {       
            }
            
            public void reconnectionFailed(Exception e)
            {
                error(" >>>>>>reconnectionFailed ");
            }
        };

        mConnection.addConnectionListener(mConnListener);
    }
    
    IConnIntf callback;
    public interface IConnIntf
    {
        public void exec(Exception e);
    }
    
    
    public boolean isConnected()
    {
        // Reports the shared connection's state, not whether a listener is registered.
        return XmppConnUtils.getInstance(context).isConnect();
    }

    /**
     * Parameters are read and saved through Yst_SysParamDao for this context.
     */
    protected String getParamFromDB(String key,String default_value) {
        return Yst_SysParamDao.getInstance(context).getParamFromDB(key, default_value);
    }

    protected void saveParamToDB(String key, String key_value) {
        Yst_SysParamDao.getInstance(context).saveParamToDB(key, key_value);
    }
    /**
     * These helpers log only when Const.debug_xmpp is set.
     */
    protected void debug(String string)
    {
        if(Const.debug_xmpp)
        {
            Lg.debug(string);
        }
    }
    
    protected void info(String string)
    {
        if(Const.debug_xmpp)
        {
            Lg.info(string);
        }
    }
    
    
    protected void error(String string)
    {
        if(Const.debug_xmpp)
        {
            Lg.error(string);
        }
    }
    
    protected void error(Exception e)
    {
        if(Const.debug_xmpp)
        {
            Lg.error(e);
        }
    }

}
