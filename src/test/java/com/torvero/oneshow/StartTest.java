package com.torvero.oneshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.torvero.chat.impl.dao.ChatUser;
import com.torvero.oneshow.base.LocalDao;
import com.torvero.oneshow.bean.UserInfo;
import com.torvero.oneshow.dao.ServerDao;
import com.torvero.oneshow.ui.A1_LauncherGuiderActivity;
import com.torvero.oneshow.ui.A1_LauncherRegActivity;
import com.torvero.oneshow.ui.TabMainActivity;
import com.torvero.yst.api.app.ApiKey;
import com.torvero.yst.utils.StringUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

public class StartTest extends AppTest {

	@Test
	public void launcherGuideLeadsToRegistration() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof App);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(A1_LauncherGuiderActivity.class.getName(), launch.getComponent().getClassName());
		Activity guide = start(A1_LauncherGuiderActivity.class, launch);
		ViewPager pager = Screens.find(guide.getWindow().getDecorView(), ViewPager.class);
		assertEquals(6, pager.getAdapter().getCount());
		pager.setCurrentItem(5, false);
		ShadowLooper.idleMainLooper();
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners()) {
				pager.getChildAt(i).performClick();
			}
		}
		assertTrue(guide.isFinishing());
		assertTrue(context.getSharedPreferences(LocalDao.SP_VERSIONS, 0).contains(LocalDao.KEY_CURRENT_VERSIONS));
		Activity reg = next(guide);
		assertTrue(reg instanceof A1_LauncherRegActivity);
		assertNotNull(Screens.findText(reg.getWindow().getDecorView(), "登录"));
		assertTrue(!reg.isFinishing());
	}

	@Test
	public void cachedUserGoesToMainScreen() throws Exception {
		new ServerDao(context).saveLoginUserInfo("{\"uid\":\"7\",\"uname\":\"小明\"}");
		Activity reg = start(A1_LauncherRegActivity.class, new Intent());
		assertTrue(reg.isFinishing());
		Activity main = next(reg);
		assertTrue(main instanceof TabMainActivity);
	}

	@Test
	public void customerServiceKeyCheckStaysInForce() throws Exception {
		// the manifest carries no customer-service app key, so the module counts as not initialised
		assertTrue(StringUtils.isEmpty(ApiKey.getApiKey_app(context, "zpf_yst_app_key")));
	}

	@Test
	public void loggedInUserIsKeptAndCleared() {
		ServerDao dao = new ServerDao(context);
		assertNull(dao.getCacheUserInfo());
		dao.saveLoginUserInfo("{\"uid\":\"7\",\"uname\":\"小明\"}");
		UserInfo user = new ServerDao(context).getCacheUserInfo();
		assertEquals("7", user.uid);
		assertEquals("小明", user.uname);
		assertEquals("7", ChatUser.userInfo.uid);
		dao.clearLoginUserInfo();
		assertNull(new ServerDao(context).getCacheUserInfo());
		assertNull(ChatUser.userInfo);
	}
}
