/*
 * Shows the bundled change-mobile page in a WebView under a fixed title bar. onCreate builds the
 * window and calls init, which finds the bar views, sets up the WebView through ScriptAndStorage
 * and a CustomChromeClient, then loads the asset page. The top-left control closes the screen and
 * the top-right one opens the share dialog. onDestroy blanks and destroys the WebView, and skips
 * this when onCreate returned early.
 */
package com.belbevel.jiaodu.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevel.jiaodu.R;
import com.belbevel.jiaodu.dialog.DialogTools;
import com.belbevel.jiaodu.utils.ShowBar;
import com.belbevel.jiaodu.webview.CustomChromeClient;
import com.belbevel.jiaodu.webview.HostJsScope;
import com.belbevel.jiaodu.webview.ScriptAndStorage;

/**
 * 修改手机号界面
 */
public class ChangeMobileActivity extends BaseActivity {
    /**
     * webview部分
     */
    private WebView webView;//webview
    private RelativeLayout top_left;//左上角按钮
    private TextView title;//标题
    private ImageView top_right;//右上角按钮
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launch intent with FLAG_ACTIVITY_BROUGHT_TO_FRONT makes this instance finish before
        // any view is built, which is why webView can still be null in onDestroy.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // This must come before setContentView, because Android rejects window features requested
        // after the content is set.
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
        title = (TextView) findViewById(R.id.title);//标题
        title.setText(getString(R.string.chgmobile));
        top_right = (ImageView) findViewById(R.id.enjoy);//右上角 布局
        //WebView设置部分
        webView = (WebView) findViewById(R.id.webview);//webView加载
        // This runs before the chrome client is attached and before loadUrl, so whatever webSet
        // applies is in place for the first load.
        ScriptAndStorage.webSet(webView, mContext);
        // Each web screen pairs the same HostJsScope class with its own label. The label is the
        // only difference between these clients.
        CustomChromeClient client = new CustomChromeClient("ChangeMobileApp", HostJsScope.class);
        webView.setWebChromeClient(client);
        webView.loadUrl("file:///android_asset/html/changemobile.html");
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The top-left control works as back: finishing returns to the activity below this
                // one.
                finish();
            }
        });
        top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogTools.showShare();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 提前结束时 webView 未初始化
        if (webView == null) {
            return;
        }
        // The blank page replaces the loaded one before the child views are removed. destroy()
        // comes last because the WebView must not be used after it.
        webView.loadUrl("about:blank");
        webView.removeAllViews();
        webView.destroy();
    }
}
