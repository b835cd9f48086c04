/*
 * Shows the about screen: a button starts a manual update check through the Umeng update agent,
 * three text links open in-app browser pages through IntentDao.openMyBrow, and the installed
 * version name is read from the package manager into a label. The update listener handles only the
 * case where no update exists, showing a toast; any other outcome is left to the agent.
 */
package com.torvero.oneshow.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.torvero.oneshow.R;
import com.torvero.oneshow.base.BaseNormalBackActivity;
import com.torvero.oneshow.dao.IntentDao;

public class AboutActivity extends BaseNormalBackActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        findViewById(R.id.btnCheckUpdate).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Starts a manual update check. Its outcome goes to the listener set just below,
                // which is registered on the agent through a static call rather than per request.
                UmengUpdateAgent.forceUpdate(context);
            }
        });
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener()
        {

            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo)
            {
                // Only the no-update case is handled here; when an update exists, no toast is
                // shown.
                if (!updateInfo.hasUpdate)
                {
                    showToast("当前为最新版本");
                }
            }
        });
        findViewById(R.id.tvUserProtrol).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                IntentDao.openMyBrow(context, "http://api.vendor.example/index.php?app=mobile&mod=User&act=userComment", "用户协议");
            }
        });
        findViewById(R.id.tvOfficeWebSite).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                IntentDao.openMyBrow(context, "http://www.vendor.example/", "官方网站");
            }
        });
        findViewById(R.id.tvSinaUrl).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                IntentDao.openMyBrow(context, "http://weibo.com/vendor_official", "官方微博");
            }
        });
        try
        {
            // The version name comes from this app's own package entry. The checked
            // NameNotFoundException is only logged, and the label then keeps its layout text.
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            ((TextView) findViewById(R.id.tvVersionName)).setText("版本：" + pi.versionName);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }
}
