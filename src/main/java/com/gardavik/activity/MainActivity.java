/*
 * Hosts the four main tabs. A RadioGroup and a ViewPager of four fragments share page indices 0 to
 * 3, and the title text and the confirm button change with the selected tab. onItemSelected, the
 * PurchaseFragment callback, supplies a flag, and the confirm button posts a purchase request only
 * when that flag is true, using the username and token stored by the login screen. An extra on the
 * launching intent can choose the page in onResume. Back must be pressed twice within three
 * seconds to close every activity registered with MyApplication.
 */
package com.gardavik.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.gardavik.MyApplication;
import com.gardavik.R;
import com.gardavik.adapter.ViewPagerAdapter;
import com.gardavik.fragment.DeliverFragment;
import com.gardavik.fragment.JardiniereFragment;
import com.gardavik.fragment.PersonFragment;
import com.gardavik.fragment.PurchaseFragment;
import com.gardavik.http.LoadDatahandler;
import com.gardavik.http.LoadResponseLoginouthandler;
import com.gardavik.http.RequstClient;
import com.gardavik.listener.MyPageChangeListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 通过实现RadioGroup.OnCheckedChangeListener接口监听radiogroup的切换，ViewPager的页面切换由MyPageChangeListener处理
 *
 */
public class MainActivity extends FragmentActivity implements
		RadioGroup.OnCheckedChangeListener, PurchaseFragment.TitlesListFragmentCallBack {
	private TextView titleText;
	private RelativeLayout back;
	/**
	 * Last value passed to onItemSelected; false until the first call.
	 */
	private boolean bool = false;
	private RadioGroup radioGroup;
	private ViewPager viewPager;
	private ArrayList<Fragment> listFragments;
	private SharedPreferences sp;
	private RelativeLayout img_sure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, which is why
		// requestWindowFeature comes ahead of it below.
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// 设置Activity为竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Registering here lets finishAllActivity in onKeyDown close this activity too.
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_main);
		initView();

	}

	private void initView() {
		sp = getSharedPreferences("login", Context.MODE_PRIVATE);
		// 隐藏后退按钮，显示标题和确认按钮
		titleText = (TextView) findViewById(R.id.txt_title);
		titleText.setText(R.string.purchase);
		back = (RelativeLayout) findViewById(R.id.img_back);
		back.setVisibility(View.INVISIBLE);
		img_sure = (RelativeLayout) findViewById(R.id.img_sure);
		img_sure.setVisibility(View.VISIBLE);
		// 获取控件以及初始化数据
		radioGroup = (RadioGroup) findViewById(R.id.main_tab_RadioGroup);
		radioGroup.setOnCheckedChangeListener(this);
		viewPager = (ViewPager) findViewById(R.id.main_ViewPager);
		// 加载4个fragment
		listFragments = new ArrayList<Fragment>();
		PurchaseFragment purchase = new PurchaseFragment();
		JardiniereFragment jardiniere = new JardiniereFragment();
		DeliverFragment deliver = new DeliverFragment();
		PersonFragment person = new PersonFragment();
		// The order of these adds fixes page indices 0 to 3, which onCheckedChanged and onResume
		// rely on.
		listFragments.add(purchase);
		listFragments.add(jardiniere);
		listFragments.add(deliver);
		listFragments.add(person);
		viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(),
				listFragments));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyPageChangeListener(viewPager,
				radioGroup));
		// 根据fragment回调的状态决定点击确认按钮时是否生成采购单
		img_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("ee", bool + "888");
				if (bool) {
					surePurchase();
				} else {
					Toast.makeText(MainActivity.this, "没有需要采购的菜品",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The extra comes from the intent that started the activity; without it the current page
		// is kept, and both T002 and T003 select page 3.
		if (!(getIntent().getStringExtra("jpush") == null)) {
			if (getIntent().getStringExtra("jpush").equals("T001")) {
				Log.d("rr", "1");
				// 园艺配送
				viewPager.setCurrentItem(1);
			}
			if (getIntent().getStringExtra("jpush").equals("T002")) {
				viewPager.setCurrentItem(3);
				Log.d("rr", "3");
			}
			if (getIntent().getStringExtra("jpush").equals("T003")) {
				viewPager.setCurrentItem(3);
				Log.d("rr", "3");
			}
		}
	}

	// 生成采购单
	protected void surePurchase() {
		String url = "http://www.shop-server.example/tech/valid/validToBuy";
		RequestParams params = new RequestParams();
		// Both values come from the preferences written by the login screen and are null if no
		// login has stored them.
		params.put("webName", sp.getString("username", null));
		params.put("token", sp.getString("token", null));
		RequstClient.post(url, params, new LoadResponseLoginouthandler(
				getParent(), new LoadDatahandler(this) {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						Log.d("我要约", data);
						try {
							JSONObject object = new JSONObject(data);
							// Here success is read as a JSON boolean, and both outcomes only toast
							// the server's msg.
							boolean success = object.getBoolean("success");
							String msg = object.getString("msg");
							if (success) {
								Toast.makeText(MainActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(MainActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				}));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An unrecognised id leaves current at 0, so the pager moves to the first page; only the
		// purchase tab shows the confirm button.
		int current = 0;
		switch (checkedId) {
		case R.id.radio_purchase:
			current = 0;
			img_sure.setVisibility(View.VISIBLE);
			titleText.setText(R.string.purchase);
			break;
		case R.id.radio_jardiniere:
			current = 1;
			img_sure.setVisibility(View.INVISIBLE);
			titleText.setText(R.string.jardiniere);
			break;
		case R.id.radio_deliver:
			current = 2;
			img_sure.setVisibility(View.INVISIBLE);
			titleText.setText(R.string.deliver);
			break;
		case R.id.radio_person:
			current = 3;
			img_sure.setVisibility(View.INVISIBLE);
			titleText.setText(R.string.person);
			break;

		default:
			break;
		}
		// The page is set only when it differs, so a radio change that came from a page change
		// does not set the same page again.
		if (viewPager.getCurrentItem() != current) {
			viewPager.setCurrentItem(current);
		}

	}

	/**
	 * Starting at 0 makes the first Back press always show the prompt, since the elapsed time is
	 * far above 3000 ms.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a press at t=10000 ms shows the toast and records 10000. A second press at
			// 12500 ms (2500 elapsed) closes all activities, while one at 14000 ms shows the
			// prompt again.
			if ((System.currentTimeMillis() - exitTime) > 3000) {
				Toast.makeText(getApplicationContext(), "  再按一次推出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				MyApplication.getInstance().finishAllActivity();
			}
			// Back is consumed in both branches, so the default handling that would finish this
			// activity does not run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Callback of PurchaseFragment.TitlesListFragmentCallBack; it only stores the flag that the
	 * confirm button checks.
	 */
	@Override
	public void onItemSelected(boolean bool) {
		// 确定采购的实现接口
		this.bool = bool;
	}

}
