/*
 * Shows the bundled login page in a WebView and acts as a root screen that quits the app on a
 * double back press. init hides both bar controls and the left icon and sets a loading title, so
 * none of them gets a click listener, and then configures and loads the page like the other web
 * screens. onKeyDown takes over the back key: the first press shows a hint, and a second press
 * within two seconds finishes the screen and ends the process. onDestroy releases the WebView when
 * it exists.
 */
package com.belbevel.jiaodu.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belbevel.jiaodu.R;
import com.belbevel.jiaodu.utils.ShowBar;
import com.belbevel.jiaodu.webview.CustomChromeClient;
import com.belbevel.jiaodu.webview.HostJsScope;
import com.belbevel.jiaodu.webview.ScriptAndStorage;

/**
 * 进入APP后的登陆(成功/失败)界面
 * 告知用户登陆状态 与 引导到登陆界面
 */
public class LoginActivity extends BaseActivity {
    /**
     * webview部分
     */
    private WebView webView;//webview
    private RelativeLayout top_left;//左上角按钮
    private TextView title;
    private ImageView top_right;//右上角按钮
    private ImageView imgView;
    Context mContext;
    /**
     * Holds the time of the last back press that showed the hint. It starts at 0, so the first
     * back press always shows the hint.
     */
    private long mExitTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent carrying FLAG_ACTIVITY_BROUGHT_TO_FRONT closes this instance before any view
        // is built, which leaves webView null.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // This must run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_webview);
        ShowBar.barColor(this, R.color.lan_005DA4);
        mContext = this;
        init();
    }

    /**
     * initialize 初始化界面配置
     */
    private void init() {
        top_left = (RelativeLayout) findViewById(R.id.top_left);//左上角 布局
        imgView = (ImageView) findViewById(R.id.iv1);//左上角图片
        title = (TextView) findViewById(R.id.title);//标题
        //WebView设置部分
        webView = (WebView) findViewById(R.id.webview);//webView加载
        top_right = (ImageView) findViewById(R.id.enjoy);//右上角 布局
        // The bar controls are hidden but keep their space, so the title stays where it is.
        // Because none of them is clickable here, leaving this screen depends on the back-key
        // handling below.
        top_right.setVisibility(View.INVISIBLE);
        top_left.setVisibility(View.INVISIBLE);
        imgView.setVisibility(View.INVISIBLE);
        title.setText(getString(R.string.load));
        // The WebView is configured before the chrome client is attached and before loadUrl.
        ScriptAndStorage.webSet(webView, mContext);
        CustomChromeClient client = new CustomChromeClient("LoginApp", HostJsScope.class);
        webView.setWebChromeClient(client);
        webView.loadUrl("file:///android_asset/html/login.html");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 提前结束时 webView 未初始化
        if (webView == null) {
            return;
        }
        // The WebView is blanked and its children are removed before destroy(), which must be the
        // last call.
        webView.loadUrl("about:blank");
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Worked example: a press at 10,000 ms gives 10,000 − 0 > 2000, so the hint shows and
        // mExitTime becomes 10,000. A press at 11,500 gives 1,500, which is not over 2000, so the
        // app exits. If the second press came at 13,000 instead, the gap of 3,000 would show the
        // hint again and restart the window.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 两秒内连按两次返回键退出程序
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(LoginActivity.this, getString(R.string.exit_two),
                        Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();

            } else {
                finish();
                // System.exit ends the whole process, not just this activity, so any other
                // activities and the application state are discarded.
                System.exit(0);
            }
            // Returning true consumes the back press, so the default back handling never closes
            // the screen on the first press.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
