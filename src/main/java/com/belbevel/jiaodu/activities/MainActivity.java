/*
 * Hosts the app's four-tab main screen: a NoScrollViewPager holds four fragments, and a bottom bar
 * of four clickable layouts, along with the top title area, is restyled to match whichever page is
 * selected. A tab click goes through MyOnClickListener to mPager.setCurrentItem, and the pager
 * reports the change to MyOnPageChangeListener, which is the one place that repaints the bars for
 * pages 0 to 3. onCreate must run initViews before InitViewPager, since the latter uses the found
 * views, and judgePage runs last so an "id" extra can pick the starting page. Back sends the user
 * to the home screen instead of closing, and a result carrying backfrom 1 ends the process.
 */
package com.belbevel.jiaodu.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbevel.jiaodu.R;
import com.belbevel.jiaodu.adapters.MyFragmentPagerAdapter;
import com.belbevel.jiaodu.dialog.DialogTools;
import com.belbevel.jiaodu.fragments.GouWuCheFragment;
import com.belbevel.jiaodu.fragments.ShangChengFragment;
import com.belbevel.jiaodu.fragments.ShouYeFragment;
import com.belbevel.jiaodu.fragments.WoDeFragment;
import com.belbevel.jiaodu.utils.NoScrollViewPager;
import com.belbevel.jiaodu.utils.ShowBar;
import com.belbevel.jiaodu.views.LazyViewPager;

import java.util.ArrayList;

public class MainActivity extends BaseActivity
{
	Context mContext;
	/**
	 * Top title container, visible only on page 0; pages 1 to 3 hide it.
	 */
	private View rl;
	private View shouyeLayout;
	private View shangchengLayout;
	private View gouwucheLayout;
	private View wodeLayout;
	private ImageView shouyeImage;
	private ImageView shangchengImage;
	private ImageView gouwucheImage;
	private ImageView wodeImage;
	private TextView shouyeText;
	private TextView shangchengText;
	private TextView gouwucheText;
	private TextView wodeText;
	/**
	 * title1 holds the page-0 title; title2 is shown only on pages 1 to 3.
	 */
	private TextView title1;
	private TextView title2;
	/**
	 * Share icon: it opens the share dialog on pages 0 to 2 and is hidden on page 3.
	 */
	private ImageView top_right;

	/**
	 * Page indices 0 to 3 follow the order in which InitViewPager adds the fragments, and every
	 * index in this class relies on that order.
	 */
	private NoScrollViewPager mPager;// 页卡内容
	private ArrayList<Fragment> fragmentsList;// Fragment数组界面
	Fragment shouyeFragment, shangchengFragment, gouwucheFragment, wodeFragment;
	/**
	 * Cached in onCreate before initViews and InitViewPager run, because both read colors from it.
	 */
	Resources resources;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// FLAG_ACTIVITY_BROUGHT_TO_FRONT means an existing instance was brought forward, so this
		// launch finishes at once without building any views, and every field stays null.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)
		{

			finish();
		} else
		{
			// Must come before setContentView, or Android rejects the window feature request.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_main);
			ShowBar.barColor(MainActivity.this, R.color.lan_005DA4);
			resources = this.getResources();
			mContext = this;
			initViews();
			InitViewPager();
			// mPager is non-null only after initViews, so this call must follow it.
			mPager.setNoScroll(true);
			// Runs last so that a requested start page overrides the page 0 set by InitViewPager.
			judgePage();
		}

	}

	private void initViews()
	{
		mPager = (NoScrollViewPager) findViewById(R.id.mainVP);
		rl = findViewById(R.id.rl);
		title1 = (TextView) findViewById(R.id.title1);
		title2 = (TextView) findViewById(R.id.title2);
		top_right = (ImageView) findViewById(R.id.enjoy);
		shouyeLayout = findViewById(R.id.shouye_layout);
		shangchengLayout = findViewById(R.id.shangcheng_layout);
		gouwucheLayout = findViewById(R.id.gouwuche_layout);
		wodeLayout = findViewById(R.id.wode_layout);
		shouyeImage = (ImageView) findViewById(R.id.shouye_image);
		shangchengImage = (ImageView) findViewById(R.id.shangcheng_image);
		gouwucheImage = (ImageView) findViewById(R.id.gouwuche_image);
		wodeImage = (ImageView) findViewById(R.id.wode_image);
		shouyeText = (TextView) findViewById(R.id.shouye_text);
		shangchengText = (TextView) findViewById(R.id.shangcheng_text);
		gouwucheText = (TextView) findViewById(R.id.gouwuche_text);
		wodeText = (TextView) findViewById(R.id.wode_text);
		// Indices 0 to 3 must match the fragment order in InitViewPager. A click only moves the
		// pager; the restyling then comes from the page-change listener.
		shouyeLayout.setOnClickListener(new MyOnClickListener(0));
		shangchengLayout.setOnClickListener(new MyOnClickListener(1));
		gouwucheLayout.setOnClickListener(new MyOnClickListener(2));
		wodeLayout.setOnClickListener(new MyOnClickListener(3));
	}

	private void InitViewPager()
	{
		fragmentsList = new ArrayList<Fragment>();
		shouyeFragment = new ShouYeFragment();
		shangchengFragment = new ShangChengFragment();
		gouwucheFragment = new GouWuCheFragment();
		wodeFragment = new WoDeFragment();
		fragmentsList.add(shouyeFragment);
		fragmentsList.add(shangchengFragment);
		fragmentsList.add(gouwucheFragment);
		fragmentsList.add(wodeFragment);
		// Page-0 styling is applied by hand here and duplicates case 0 of onPageSelected, so the
		// bars are correct before any page change is reported. Keep both in step when editing
		// either one.
		shouyeText.setTextColor(resources.getColor(R.color.lan_005DA4));
		shangchengText.setTextColor(resources.getColor(R.color.hui_333));
		gouwucheText.setTextColor(resources.getColor(R.color.hui_333));
		wodeText.setTextColor(resources.getColor(R.color.hui_333));
		rl.setVisibility(View.VISIBLE);
		title1.setText(getString(R.string.tittle));
		title2.setVisibility(View.GONE);
		top_right.setVisibility(View.VISIBLE);
		top_right.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				DialogTools.showShare();
			}
		});
		shouyeImage.setBackgroundResource(R.drawable.shouye_lan);
		shangchengImage.setBackgroundResource(R.drawable.shangcheng_hui);
		gouwucheImage.setBackgroundResource(R.drawable.gouwuche_hui);
		wodeImage.setBackgroundResource(R.drawable.wode_hui);
		// The order of fragmentsList fixes the page indices: 0 shouye, 1 shangcheng, 2 gouwuche, 3
		// wode.
		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mPager.setCurrentItem(0);
	}

	/**
	 * Binds one bottom tab to the page index it was given at construction.
	 */
	public class MyOnClickListener implements View.OnClickListener
	{
		private int index = 0;

		public MyOnClickListener(int position)
		{
			index = position;
		}

		@Override
		public void onClick(View v)
		{
			mPager.setCurrentItem(index);
		}
	}

	public class MyOnPageChangeListener implements LazyViewPager.OnPageChangeListener
	{

		@Override
		public void onPageSelected(int index)
		{
			// Each case repaints the whole bar: the selected tab gets lan_005DA4 text and its _lan
			// image, and the other three get hui_333 and their _hui image. An index outside 0 to 3
			// changes nothing. Example: selecting 2 colors gouwucheText lan_005DA4 and sets title2
			// to the gouwuche string.
			switch (index)
			{
			case 0:
				shouyeText.setTextColor(resources.getColor(R.color.lan_005DA4));
				shangchengText.setTextColor(resources.getColor(R.color.hui_333));
				gouwucheText.setTextColor(resources.getColor(R.color.hui_333));
				wodeText.setTextColor(resources.getColor(R.color.hui_333));
				rl.setVisibility(View.VISIBLE);
				title1.setText(getString(R.string.tittle));
				title2.setVisibility(View.GONE);
				top_right.setVisibility(View.VISIBLE);
				// Each time page 0, 1 or 2 is selected, a fresh listener replaces the old one; all
				// of them open the same share dialog.
				top_right.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						DialogTools.showShare();
					}
				});
				shouyeImage.setBackgroundResource(R.drawable.shouye_lan);
				shangchengImage.setBackgroundResource(R.drawable.shangcheng_hui);
				gouwucheImage.setBackgroundResource(R.drawable.gouwuche_hui);
				wodeImage.setBackgroundResource(R.drawable.wode_hui);
				break;
			case 1:
				shouyeText.setTextColor(resources.getColor(R.color.hui_333));
				shangchengText.setTextColor(resources.getColor(R.color.lan_005DA4));
				gouwucheText.setTextColor(resources.getColor(R.color.hui_333));
				wodeText.setTextColor(resources.getColor(R.color.hui_333));
				// Pages 1 to 3 hide the main title bar and show title2 in its place.
				rl.setVisibility(View.GONE);
				title2.setVisibility(View.VISIBLE);
				title2.setText(getString(R.string.tittle__));
				top_right.setVisibility(View.VISIBLE);
				top_right.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						DialogTools.showShare();
					}
				});
				shouyeImage.setBackgroundResource(R.drawable.shouye_hui);
				shangchengImage.setBackgroundResource(R.drawable.shangcheng_lan);
				gouwucheImage.setBackgroundResource(R.drawable.gouwuche_hui);
				wodeImage.setBackgroundResource(R.drawable.wode_hui);
				break;
			case 2:
				shouyeText.setTextColor(resources.getColor(R.color.hui_333));
				shangchengText.setTextColor(resources.getColor(R.color.hui_333));
				gouwucheText.setTextColor(resources.getColor(R.color.lan_005DA4));
				wodeText.setTextColor(resources.getColor(R.color.hui_333));
				rl.setVisibility(View.GONE);
				title2.setVisibility(View.VISIBLE);
				title2.setText(getString(R.string.gouwuche));
				top_right.setVisibility(View.VISIBLE);
				top_right.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						DialogTools.showShare();
					}
				});
				shouyeImage.setBackgroundResource(R.drawable.shouye_hui);
				shangchengImage.setBackgroundResource(R.drawable.shangcheng_hui);
				gouwucheImage.setBackgroundResource(R.drawable.gouwuche_lan);
				wodeImage.setBackgroundResource(R.drawable.wode_hui);
				break;
			case 3:
				shouyeText.setTextColor(resources.getColor(R.color.hui_333));
				shangchengText.setTextColor(resources.getColor(R.color.hui_333));
				gouwucheText.setTextColor(resources.getColor(R.color.hui_333));
				wodeText.setTextColor(resources.getColor(R.color.lan_005DA4));
				rl.setVisibility(View.GONE);
				title2.setVisibility(View.VISIBLE);
				title2.setText(getString(R.string.wode));
				// Page 3 hides the share icon but leaves its last listener in place. The listener
				// is replaced when another page makes the icon visible again.
				top_right.setVisibility(View.GONE);
				shouyeImage.setBackgroundResource(R.drawable.shouye_hui);
				shangchengImage.setBackgroundResource(R.drawable.shangcheng_hui);
				gouwucheImage.setBackgroundResource(R.drawable.gouwuche_hui);
				wodeImage.setBackgroundResource(R.drawable.wode_lan);
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{
		}

		@Override
		public void onPageScrollStateChanged(int arg0)
		{
		}
	}

	private void judgePage()
	{
		Intent jumpIntent = getIntent();
		int id = jumpIntent.getIntExtra("id", -1);
		if (id != -1)
		{
			if (id == 0)
			{
				mPager.setCurrentItem(0);
			} else if (id == 1)
			{
				mPager.setCurrentItem(1);
			} else if (id == 2)
			{
				mPager.setCurrentItem(2);
			} else if (id == 3)
			{
				mPager.setCurrentItem(3);
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// Instead of finishing, back launches the home screen, so this activity stays in its task
		// and resumes as it was left.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (data != null)
		{
			// A missing extra reads as 0 and falls to default. Only backfrom 1 acts: it finishes
			// this activity and then ends the whole process with System.exit(0).
			int backfrom = data.getIntExtra("backfrom", 0);
			switch (backfrom)
			{
			case 1:
				data.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				data.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				finish();
				System.exit(0);
				break;
			default:
				break;
			}
		}
	}

	public void showShare()
	{
		DialogTools.showShare();
	}
}
