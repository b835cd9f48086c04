/*
 * Runs an XMPP connect-then-authenticate sequence, tracking progress in the static LOGIN_STATUS
 * code that every method reads or writes. login() rejects calls while connecting, logining or
 * logged in, then runs conAndLogin on a new thread, which tries connServer twice, then
 * loginServerRes, and after a failed login closes, reconnects and logs in once more. Two Handlers
 * made on the caller's thread carry results: one maps LOGIN_STATUS to ListenerManager
 * notifications, the other maps message what 0/1 to the callback's onSucess/onFailed. Credentials
 * saved after success feed the auto-login methods; disconnect and loginOut reset the status to 0.
 */
package com.torvero.yst.xmpp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvero.yst.api.BaseApi;
import com.torvero.yst.api.Const;
import com.torvero.yst.listener.ListenerManager;
import com.torvero.yst.utils.JustRunUtils;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.NetUtils;
import com.torvero.yst.utils.XmlUtils;

import java.util.Date;

/**
 * xmpp登陆服务器类
 */
public class XmppLogin {

	/**
	 * Shared progress code holding one of the STATUS_ constants, or 0 when idle or logged out; the
	 * guards in login() and hasLogin() both read it.
	 */
	static public int LOGIN_STATUS = 0;

	/**正在连接.**/
	static public final int STATUS_CONNECTING = 1;
	/**连接成功.**/
	static public final int STATUS_CONNECT_SUCESS = 2;
	/**正在登陆.**/
	static public final int STATUS_LOGINING = 3;
	/**登陆成功.**/
	static public final int STATUS_SUCESS = 7;

	/**连接失败.**/
	public static final int STATUS_CONNECT_FAILED = 8;
	/**登陆失败.**/
	public static final int STATUS_LOGIN_FAILED = 9;
	/**密码修改了.**/
	public static final int STATUS_PWD_ERROR = 92;
	/**密码为空.**/
	public static final int STATUS_PWD_NULL = 93;

	/**
	 * Keys under which XmlUtils stores the last successful credentials; the auto-login methods
	 * read them back and treat an empty password as none.
	 */
	public static final String LOGIN_USER_NAME = "xmpp_loginUser";
	public static final String LOGIN_USER_PASSWORD = "xmpp_loginPassword";

	Context context;

	XmppPacketReg pckReg;


	private static XmppLogin instance;


	private XmppLogin(Context _context){
		this.context = _context;
		this.pckReg = XmppPacketReg.getInstance(_context);
	}

	/**
	 * Double-checked singleton: the Context from the first call is kept, and contexts passed later
	 * are ignored.
	 */
	public static XmppLogin getInstance(Context _context){
		if(instance == null){
			synchronized (XmppLogin.class) {
				if(instance == null){
					instance = new XmppLogin(_context);
				}
			}

		}
		return instance;
	}


	/**
	 * 登陆.
	 * @param user
	 * @param password
	 * @param callback
	 */
	public synchronized void login(final String user,final String password,final BaseApi.LoginListener callback){
		// Rejected attempts report through the callback and a ListenerManager notification and
		// start no thread; a network failure uses code 1, the busy cases use the current status
		// constant.
		if(!NetUtils.getInstance(context).isNetworkConnected()){
			error("网络异常.");
			if(callback!=null){
				callback.onFailed(1,"网络异常");
			}
			ListenerManager.getInstance().notiNetworkClose();
			return;
		}
		if(LOGIN_STATUS == STATUS_CONNECTING){
			error( "please wait,connecting server...");
			if(callback!=null){
				callback.onFailed(STATUS_CONNECTING,"正在连接中，稍后再重新登陆");
			}
			ListenerManager.getInstance().notiConnecting();
			return;
		}

		if(LOGIN_STATUS == STATUS_LOGINING){
			error("please wait,logining server...");
			if(callback!=null){
				callback.onFailed(STATUS_LOGINING,"正在登陆中，稍后再重新登陆");
			}
			ListenerManager.getInstance().notiLogining();
			return;
		}

		// Only connecting, logining and success block a new attempt; idle (0), connect success and
		// the failure codes fall through and start over.
		if(LOGIN_STATUS == STATUS_SUCESS){
			error("error, has login server!");
			if(callback!=null){
				callback.onFailed(STATUS_SUCESS,"已经登陆");
			}
			ListenerManager.getInstance().notiLoginSucess();
			return;
		}

		// new Handler() binds to the calling thread's Looper, so login() must be called from a
		// thread that has one, and the callback runs back on that thread. What 1 is failure,
		// reported with LOGIN_STATUS at delivery time as the code; any other what is success.
		final Handler handler_login = new Handler(){
			public void handleMessage(Message msg) {
				if(msg.what == 1){
					//登陆失败
					if(callback!=null){
						callback.onFailed(LOGIN_STATUS,msg.obj+"");
					}
				}else{
					//登陆成功
					if(callback!=null){
						callback.onSucess();
					}
				}


			}
		};
		// msg.what is only logged; the notification is chosen from LOGIN_STATUS when the message
		// is handled, so a later state can be reported for an earlier message. 0 and
		// STATUS_PWD_NULL send nothing.
		final Handler handler_status = new Handler(){//状态通知
			public void handleMessage(Message msg) {
				debug(msg.what+"状态通知");
				if(LOGIN_STATUS == STATUS_CONNECTING){
					ListenerManager.getInstance().notiConnecting();
				}else if(LOGIN_STATUS == STATUS_CONNECT_SUCESS){
					ListenerManager.getInstance().notiConnectSucess();
				}else if(LOGIN_STATUS == STATUS_CONNECT_FAILED){
					ListenerManager.getInstance().notiConnectFailed();
				}else if(LOGIN_STATUS ==STATUS_LOGINING ){
					ListenerManager.getInstance().notiLogining();
				}else if(LOGIN_STATUS == STATUS_LOGIN_FAILED){
					ListenerManager.getInstance().notiLoginFailed();
				}else if(LOGIN_STATUS == STATUS_PWD_ERROR){
					ListenerManager.getInstance().notiLoginFailed();
				}else if(LOGIN_STATUS == STATUS_SUCESS){
					ListenerManager.getInstance().notiLoginSucess();
				}
			};
		};


		//后台登陆
		LOGIN_STATUS = STATUS_CONNECTING;
		// LOGIN_STATUS is set to connecting just before this thread starts, so a second login()
		// arriving meanwhile is turned away by the connecting guard.
		new Thread(){
			public void run() {



				try{
					conAndLogin(user,password,handler_login,handler_status);
				}catch(Exception e){
					error("网络异常.");
					// Keeps STATUS_PWD_ERROR if loginToServer set it, so isPwdError() still
					// reports a rejected password after the exception.
					if(LOGIN_STATUS != STATUS_PWD_ERROR){
						LOGIN_STATUS = STATUS_LOGIN_FAILED;
					}
					if(handler_status!=null){
						handler_status.sendMessage(handler_status.obtainMessage(63,null));
					}
					if(handler_login!=null){
						handler_login.sendMessage(handler_login.obtainMessage(1,"网络异常."));
					}

				}
			};
		}.start();
	}


	/**
	 * 连接登陆服务器
	 * @param user
	 * @param password
	 * @param handler_login
	 */
	public boolean conAndLogin(String user,String password,Handler handler_login,Handler handler_status)throws Exception{
		boolean result = false;
		// The first attempt passes no result handler, so its failure only changes LOGIN_STATUS; a
		// failure of the retry also reaches handler_login with what 1.
		boolean conOK = connServer(null, handler_status);//第一次不显示连接失败的提示
		if(!conOK){
			//第二次无论如何都要显示出来信息
			info("重新连接一次试试");
			conOK = connServer(handler_login, handler_status);
		}

		if(conOK){
			// loginServerRes catches its own exceptions and returns false; with a null result
			// handler this first failure is not reported, leaving the retry below to reach the
			// callback.
			boolean loginSucess = loginServerRes(user, password, null, handler_status);
			// hasLogin() also accepts the case where status is already success and the connection
			// still reports connected, even if this attempt returned false.
			if(loginSucess || hasLogin()){
				if(handler_login!=null){
					handler_login.sendMessage(handler_login.obtainMessage(0,null));
				}
				result = true;
			}else{
				info("重新登陆一次试试");
				//登陆失败,重新连接一次再登陆
				XmppConnUtils.getInstance(context).closeConnect();
				if(connServer(handler_login, handler_status)){
					try{
						result = loginServerRes(user, password, handler_login, handler_status);
					}catch(Exception e){
						error(e);
						throw e;
					}
				}
			}
		}else{
			error("两次连接都失败了.");
		}
		return result;
	}

	/**
	 * 登陆服务器
	 * @param username
	 * @param password
	 * @param handler_res
	 */
	private boolean loginServerRes(String username,String password,Handler handler_res,Handler handler_status){
		boolean result = false;
		if(!NetUtils.getInstance(context).isNetworkConnected()){
			error("网络异常.");

			LOGIN_STATUS = STATUS_LOGIN_FAILED;
			if(handler_status!=null){
				handler_status.sendMessage(handler_status.obtainMessage(63,null));
			}
			if(handler_res!=null){
				handler_res.sendMessage(handler_res.obtainMessage(1,"网络异常."));
			}

		}else{
			try{
				//发通知,正在登陆服务器
				LOGIN_STATUS = STATUS_LOGINING;
				if(handler_status!=null){
					handler_status.sendMessage(handler_status.obtainMessage(61,null));
				}

				debug( "is logining to server..."+username);

				// pckReg.regMsgListener is called before authenticating, and loginToServer gets a
				// null handler so any failure throws into the catch below instead of being posted.
				pckReg.regMsgListener();
				loginToServer(username,password,null);

				//连接成功,把账号和密码保存到本地
				saveInfoToLocal(username, password);
				debug( "_____________________");
				debug( "-->>>>>恭喜,连接成功:"+username);
				debug( "_____________________");

				// Records the success time under "loginSucess"; disconnect() checks it and skips
				// tearing down within five seconds of a login.
				JustRunUtils.setJustHasRun(context, "loginSucess", new Date());

				LOGIN_STATUS = STATUS_SUCESS;
				//发起登陆服务器成功的消息,登陆成功
				if(handler_status!=null){
					handler_status.sendMessage(handler_status.obtainMessage(62,null));
				}
				if(handler_res!=null){
					handler_res.sendMessage(handler_res.obtainMessage(0,null));
				}

				result = true;
			}catch(Exception e){
				error(e);
				// STATUS_PWD_ERROR set by loginToServer on "authentication failed" survives; every
				// other failure becomes login failed.
				if(LOGIN_STATUS != STATUS_PWD_ERROR){
					LOGIN_STATUS = STATUS_LOGIN_FAILED;
				}
				if(handler_status!=null){
					handler_status.sendMessage(handler_status.obtainMessage(63,null));
				}
				if(handler_res!=null){
					handler_res.sendMessage(handler_res.obtainMessage(1,"登陆失败，原因:"+convertErrMsg(e+"")));
				}
			}
		}
		return result;
	}

	/**
	 * 连接服务器.
	 */
	private boolean connServer(Handler handler_res,Handler handler_status){
		boolean result = true;
		try{
			debug("____is connecting to server...");

			LOGIN_STATUS = STATUS_CONNECTING;

			//发起是否正在连接服务器的消息,连接中
			if(handler_status!=null){
				handler_status.sendMessage(handler_status.obtainMessage(51,null));
			}

			// A null handler makes connectServer rethrow, so any connect error lands in the catch
			// and the method returns false.
			connectServer(null);
			LOGIN_STATUS = STATUS_CONNECT_SUCESS;

			//发起连接服务器成功的消息,连接成功
			if(handler_status!=null){
				handler_status.sendMessage(handler_status.obtainMessage(52,null));
			}
			debug( "--connect sucess--");

		}catch(Exception e){
			LOGIN_STATUS = STATUS_CONNECT_FAILED;
			//发起连接失败的消息,连接失败
			if(handler_status!=null){
				handler_status.sendMessage(handler_status.obtainMessage(53,null));
			}
			if(handler_res!=null){
				handler_res.sendMessage(handler_res.obtainMessage(1,"连接失败，原因:"+convertErrMsg(e+"")));
			}
			result = false;
		}
		return result;
	}


	/**
	 * 把账号和密码保存到本地.
	 * @param loginUser
	 * @param loginPwd
	 */
	public void saveInfoToLocal(String loginUser,String loginPwd ){
		XmlUtils.saveToXml(context, LOGIN_USER_NAME, loginUser);
		XmlUtils.saveToXml(context, LOGIN_USER_PASSWORD, loginPwd);
	}


	public synchronized void autoLoginServer(BaseApi.LoginListener callback ){
		// When JustRunUtils.justHasRunSec reports "autoLoginServer" within the last 10 seconds,
		// the call fails with code 1 and no login is tried.
		if(JustRunUtils.justHasRunSec(context, "autoLoginServer", 10)){
			if(callback!=null){
				callback.onFailed(1,"just is runing.");
			}
			return;
		}
		debug("________>>>>>>>自动登陆服务器....");
		String userName =XmlUtils.getFromXml(context, LOGIN_USER_NAME, "");
		String userPassword = XmlUtils.getFromXml(context, LOGIN_USER_PASSWORD, "");
		// A missing user name or password sets STATUS_PWD_NULL, which no login guard blocks and no
		// status notification reports.
		if(userName==null || userName.length()==0
				|| userPassword==null || userPassword.length()==0){
			debug("username/password is null.");
			LOGIN_STATUS = STATUS_PWD_NULL;
			if(callback!=null){
				callback.onFailed(STATUS_PWD_NULL,"username/password is null.");
			}
		}else{
			if(callback!=null) {
				login(userName, userPassword, callback);
			}else{
				login(userName, userPassword, new BaseApi.LoginListener() {
					@Override
					public void onSucess() {

					}

					@Override
					public void onFailed(int status, String errMsg) {

					}
				});
			}
		}
	}
	/**
	 * 后台自动登陆服务器
	 */
	public void autoLoginServerInThread(BaseApi.LoginListener callback){
		// Blocking variant: conAndLogin runs on the caller's thread with no handlers, so no
		// handler_status notifications are posted and the outcome reaches the callback only here.
		debug("____inthread:自动登陆服务器...");
		String userName =XmlUtils.getFromXml(context, LOGIN_USER_NAME, "");
		String userPassword = XmlUtils.getFromXml(context, LOGIN_USER_PASSWORD, "");
		if(userName==null || userName.length()==0
				|| userPassword==null || userPassword.length()==0){
			debug("username/password is null.");
			LOGIN_STATUS = STATUS_PWD_NULL;
			if(callback!=null){
				callback.onFailed(STATUS_PWD_NULL,"username/password is null.");
			}
		}else{
			try{
					boolean loginSucess = conAndLogin(userName, userPassword, null, null);
					if(callback!=null){
						if(loginSucess){
							callback.onSucess();
						}else{
							if(LOGIN_STATUS != STATUS_PWD_ERROR){
								callback.onFailed(STATUS_LOGIN_FAILED,"login failed");
							}else{
								callback.onFailed(STATUS_PWD_ERROR,"login failed,pwd error!");
							}
						}
					}
			}catch(Exception e){
				error("网络异常.");
				if(LOGIN_STATUS != STATUS_PWD_ERROR){
					LOGIN_STATUS = STATUS_LOGIN_FAILED;
				}
				if(callback!=null){
					callback.onFailed(LOGIN_STATUS,"login failed");
				}
			}
		}
	}


	public void disconnect(){
		// Skipped within five seconds of the "loginSucess" timestamp set in loginServerRes,
		// leaving status and connection untouched.
		if(JustRunUtils.justHasRunSec(context, "loginSucess", 5)
			){
			debug("just login sucess!");
			return;
		}

		LOGIN_STATUS = 0;
		//移除listener
		debug("取消消息监听");
		pckReg.unRegListener();
		XmppConnUtils.getInstance(context).closeConnect();
		debug("断开连接.");
	}


	/**
	 * 判断是否已经登陆.
	 * @return
	 */
	public  boolean hasLogin(){
		boolean result = false;
		if(LOGIN_STATUS == STATUS_SUCESS){
			if(XmppConnUtils.getInstance(context).isConnect()){
				result = true;
			}
		}
		// Status says success but the connection is gone: listeners hear connect failed and
		// disconnect() resets to 0, unless a login succeeded in the last five seconds, in which
		// case the status stays success.
		if(!result){
			if(LOGIN_STATUS == STATUS_SUCESS){
				error("说明后台把连接断开了,状态没改到!!!!!!!!");
				ListenerManager.getInstance().notiConnectFailed();
				disconnect();
				result = false;
			}
		}
		return result;
	}

	public boolean isLogining(){
		if(LOGIN_STATUS == STATUS_CONNECTING || LOGIN_STATUS == STATUS_LOGINING){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 本地是否保存过账号和密码
	 * @return
	 */
	public boolean hasReg(){
		// Only the password is checked, so after loginOut(true) or a rejected password clears it,
		// this returns false even though the user name is still stored.
		String userPassword = XmlUtils.getFromXml(context, LOGIN_USER_PASSWORD, "");
		if(userPassword==null || userPassword.length()==0){
			return false;
		}
		return true;
	}


	public boolean isPwdError(){
		if(LOGIN_STATUS == STATUS_PWD_ERROR){
			return true;
		}else{
			return false;
		}
	}


	public void loginOut(){
		loginOut(true);
	}
	
	/**
	 * 注销.
	 * bClearPwd:是否清除数据库的密码
	 */
	public void loginOut(boolean bClearPwd){
		// Status is reset here first, so it reaches 0 even when disconnect() returns early within
		// five seconds of a login and leaves the connection open.
		LOGIN_STATUS = 0;
		try {
			disconnect();
			if(bClearPwd){
				XmlUtils.saveToXml(context, LOGIN_USER_PASSWORD, "");
			}
		} catch (Exception e) {
			error(e);
		}
	}


	/**
	 * 登陆服务器
	 * @param username
	 * @param password
	 * @param handler
	 * @throws Exception
	 */
	public void loginToServer(String username,String password
			,Handler handler)throws Exception{
		if(username==null || username.length()==0
				|| password==null||password.length()==0){
			throw new Exception("username or password is null,cannot login");
		}
		try{

			if(!hasLogin()){
				XmppConnUtils.getInstance(context).getConnectObj().login (username, password);
			}
			LOGIN_STATUS = STATUS_SUCESS;
			if(handler!=null){
				handler.sendMessage(handler.obtainMessage(0,null));
			}
		}catch(Exception e){
			String errMsg = e+"";
			// Errors are matched by their text; "Already logged in to server" counts as success
			// and returns without throwing.
			if(errMsg.indexOf("Already logged in to server")>=0){
				error("_______>>>>已经登录了");
				LOGIN_STATUS = STATUS_SUCESS;
				if(handler!=null){
					handler.sendMessage(handler.obtainMessage(0,null));
				}
				return;
			}
			// A rejected password sets STATUS_PWD_ERROR and wipes the stored password, so later
			// auto-login attempts end with STATUS_PWD_NULL instead of retrying it.
			if(errMsg.indexOf("authentication failed")>=0){
				error("_________________>>>>>>>>>>>>>>>密码错误啦,估计被后台修改了!");
				LOGIN_STATUS = STATUS_PWD_ERROR;
				XmlUtils.saveToXml(context, LOGIN_USER_PASSWORD, "");
			}

			// With a handler the failure is posted as what 1 and not thrown; without one it is
			// rethrown to the caller.
			if(handler!=null){
				handler.sendMessage(handler.obtainMessage(1,"登陆失败，原因:"+e));
			}else{
				throw e;
			}
		}
	}

	/**
	 * 连接服务器
	 * @param handler
	 */
	private void connectServer(Handler handler)throws Exception{
		try{

			if(!XmppConnUtils.getInstance(context).isConnect()){
				XmppConnUtils.getInstance(context).openConnect(handler);
			}
			if(handler!=null){
				handler.sendMessage(handler.obtainMessage(0,null));
			}
		}catch(Exception e){
			if(handler!=null){
				handler.sendMessage(handler.obtainMessage(1,"连接失败，原因:"+e));
			}else{
				throw e;
			}
		}
	}


	protected String convertErrMsg(String msg){
		String result = msg;
		// Checks run in order and the first substring match adds a readable prefix while keeping
		// the original text, e.g. "java.net.ConnectException: Connection refused" gets the
		// reconnect advice in front; unmatched messages come back unchanged.
		if(msg.indexOf("Host is unresolved")!=-1){
			result = "您指定的服务器ip不存在;"+msg;
		}else if(msg.indexOf("Network is unreachable")!=-1){
			result = "网络连接异常，请检查本地网络;"+msg;
		}else if(msg.indexOf("Connection timed out")!=-1){
			result = "连接超时,请检查本地网络;"+msg;
		}else if(msg.indexOf("Connection refused")!=-1){
			result = "连接错误，请退出再重新连接试试;"+msg;
		}else if(msg.indexOf("Not connected to server")!=-1){
			result = "连接错误，请退出再重新连接试试;"+msg;
		}else if(msg.indexOf("SASL authentication failed using mechanism DIGEST-MD5")!=-1){
			result = "登陆用户或密码错误;"+msg;
		}else if(msg.indexOf("Already logged in to server")!=-1){
			result = "已经连接了，不需要重新连接;"+msg;
		}else if(msg.indexOf("NullPointerException")!=-1){
			result = "登陆出现异常, 请重新连接;"+msg;
		}
		return result;
	}

	/**
	 * All logging helpers print only when Const.debug_xmpp is set.
	 */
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
}
