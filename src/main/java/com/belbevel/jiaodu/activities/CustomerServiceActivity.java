/*
 * Shows a static customer-service layout with the shared title bar and no WebView. onCreate sets
 * up the window, loads activity_service and calls init, which sets the title and wires the two bar
 * controls: the top-left one finishes the screen and the top-right one opens the share dialog.
 */
package com.belbevel.jiaodu.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevel.jiaodu.R;
import com.belbevel.jiaodu.dialog.DialogTools;
import com.belbevel.jiaodu.utils.ShowBar;

/**
 * 客户服务主页
 */
public class CustomerServiceActivity extends BaseActivity {

    private RelativeLayout top_left;//左上角按钮
    private TextView title;//标题
    private ImageView top_right;//右上角按钮
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the intent has FLAG_ACTIVITY_BROUGHT_TO_FRONT, this instance finishes at once and
        // init never runs.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // The title-less window feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Unlike the web screens, this one uses its own static layout, activity_service, instead
        // of activity_webview.
        setContentView(R.layout.activity_service);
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
        title.setText(getString(R.string.service));
        top_right = (ImageView) findViewById(R.id.enjoy);//右上角 布局
        //按钮监听事件
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen and returns to the previous activity.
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
        // This screen holds no WebView, so there is nothing to release beyond what the superclass
        // does.
        super.onDestroy();
    }
}
