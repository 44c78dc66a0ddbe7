/*
 * Shows one page at a time of comments filtered by rating, fetched by POST with the login name and
 * token saved in the "login" preferences. The three tabs set eval to 1, 0 or -1, reset page to 1
 * and call getComment(REFRESH), which replaces the list. Pull-to-refresh does the same after a
 * one-second delay, while load-more advances page and calls getComment(LOAD), which appends. Every
 * adapter is built over the one shared list, so each response changes that list and then calls
 * notifyDataSetChanged. A response also sets totalPage, which bounds load-more, and the three
 * count labels; onLoad closes the list's progress indicators and moves the stored last-update time
 * forward.
 */
package com.gardavik.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.gardavik.R;
import com.gardavik.adapter.CheckCommentAdapter;
import com.gardavik.common.view.MyListView;
import com.gardavik.utils.SharedPreferenceUtil;
import com.gardavik.utils.TimeFormateUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示评论界面
 */
public class CommentActivity extends BaseActivity implements MyListView.IXListViewListener {
	private TextView title;
	private RelativeLayout back;

	private LinearLayout goodComment;
	private LinearLayout midComment;
	private LinearLayout badComment;
	private TextView good;
	private TextView middle;
	private TextView bad;

	/**
	 * 1-based page number sent as the "offset" parameter; reset to 1 by every tab click and
	 * refresh, raised by load-more, and lowered again when a load-more request is refused by the
	 * server.
	 */
	private int page = 1;
	// loopj只弱引用回调，请求返回前由界面持有，以免被回收而丢失结果
	private AsyncHttpResponseHandler responseHandler;
	/**
	 * Rating filter sent with each request: 1 for the good tab, 0 for the middle tab, -1 for the
	 * bad tab.
	 */
	private int eval = 1;
	private MyListView listView;

	/**
	 * Backing rows shared by every adapter this screen creates; each row maps a comment field name
	 * to its string value.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private CheckCommentAdapter adapter;

	/**
	 * Page count from the last successful response; it stays 0 until one arrives, so an early
	 * load-more sees page 1 >= 0 and reports the last page.
	 */
	private int totalPage;
	private Handler handler;
	private SharedPreferences sp;
	/**
	 * Request kinds: REFRESH empties the list on success before filling it, LOAD appends to it.
	 */
	public static final int REFRESH = 109;
	public static final int LOAD = 110;
	private String mLastUpdateTime;
	private boolean before = false; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_comment);
		initView();
		// The request is sent before the adapter exists; the callback that uses the adapter runs
		// later on the main thread, after onCreate has returned.
		getComment(REFRESH);
		adapter = new CheckCommentAdapter(list, this);
		listView.setAdapter(adapter);
	}

	/**
	 * Binds the views, routes the three tabs and the back button to onClick, and enables pull-up
	 * loading with this activity as the list listener.
	 */
	private void initView() {
		handler = new Handler();

		title = (TextView) findViewById(R.id.txt_title);
		title.setText(R.string.check_comment);
		back = (RelativeLayout) findViewById(R.id.img_back);
		goodComment = (LinearLayout) findViewById(R.id.good_comment);
		midComment = (LinearLayout) findViewById(R.id.mid_comment);
		badComment = (LinearLayout) findViewById(R.id.bad_comment);
		listView = (MyListView) findViewById(R.id.com_xListView);
		good = (TextView) findViewById(R.id.person_good_comment);
		middle = (TextView) findViewById(R.id.person_comment);
		bad = (TextView) findViewById(R.id.person_bad_comment);

		goodComment.setOnClickListener(this);
		midComment.setOnClickListener(this);
		badComment.setOnClickListener(this);
		back.setOnClickListener(this);

		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Each tab case follows the same steps: a new adapter over the same list, highlight the
		// chosen tab, set eval, restart at page 1, empty the list and request a fresh first page.
		switch (v.getId()) {
		case R.id.good_comment:
			adapter = new CheckCommentAdapter(list, this);
			listView.setAdapter(adapter);
			goodComment.setBackgroundResource(R.drawable.comment);
			midComment.setBackgroundResource(R.drawable.comment_no);
			badComment.setBackgroundResource(R.drawable.comment_no);
			eval = 1;
			page = 1;
			if(list.size()==0){
				before = false;
			}
			// Emptying here keeps rows from the previous filter out of view, and the list stays
			// empty if the new request fails.
			list.clear();
			getComment(REFRESH);
			break;
		case R.id.mid_comment:
			adapter = new CheckCommentAdapter(list, this);
			listView.setAdapter(adapter);
			goodComment.setBackgroundResource(R.drawable.comment_no);
			midComment.setBackgroundResource(R.drawable.comment);
			badComment.setBackgroundResource(R.drawable.comment_no);
			eval = 0;
			page = 1;
			if(list.size()==0){
				before = false;
			}
			list.clear();
			getComment(REFRESH);
			break;
		case R.id.bad_comment:
			adapter = new CheckCommentAdapter(list, this);
			listView.setAdapter(adapter);
			goodComment.setBackgroundResource(R.drawable.comment_no);
			midComment.setBackgroundResource(R.drawable.comment_no);
			badComment.setBackgroundResource(R.drawable.comment);
			eval = -1;
			page = 1;
			if(list.size()==0){
				before = false;
			}
			list.clear();
			getComment(REFRESH);
			break;
		case R.id.img_back:
			finish();
			break;
		}
	}

	/**
	 * Sends one request for the current eval and page; what only decides how a successful response
	 * is merged (REFRESH replaces, LOAD appends) and whether page is stepped back when the server
	 * reports failure.
	 */
	private void getComment(final int what) {
		// A missing username or token is read as null.
		sp = getSharedPreferences("login", MODE_PRIVATE);
		String url = "http://www.service-backend.example/tech/comment/display";
		RequestParams params = new RequestParams();
		params.put("webName", sp.getString("username", null));
		params.put("token", sp.getString("token", null));
		params.put("eval", eval + "");
		params.put("offset", page + "");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params, responseHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				try {

					JSONObject res = new JSONObject(response);
					boolean success = res.getBoolean("success");
					String msg = res.optString("msg");
					if (success) {
						if (what == REFRESH) {
							list.clear();
						}
						// Every pager key read with getString must be present, or a JSONException
						// ends handling of this response before any row is added, the adapter is
						// notified or onLoad runs.
						String pagerStr = res.getString("pager");
						JSONObject pager = new JSONObject(pagerStr);
						String limit = pager.getString("limit");
						String offset = pager.getString("offset");
						String totalPage = pager.getString("totalPage");
						// parseInt throws NumberFormatException rather than JSONException on a
						// non-numeric value, so the catch below does not cover it.
						CommentActivity.this.totalPage = Integer
								.parseInt(totalPage);
						String totalRows = pager.getString("totalRows");
						
						String dataStr = res.getString("data");
						JSONObject data = new JSONObject(dataStr);
						String countsStr = data.getString("counts");
						JSONObject counts = new JSONObject(countsStr);
						String goodEval = counts.getString("goodEval");
						String middleEval = counts.getString("middleEval");
						String badEval = counts.getString("badEval");

						// Counts are shown in parentheses, e.g. a goodEval of 12 displays "(12)".
						good.setText("(" + goodEval + ")");
						middle.setText("(" + middleEval + ")");
						bad.setText("(" + badEval + ")");

						// Each comment must carry all twelve fields read below with getString; one
						// missing field ends the loop, leaving the earlier rows of this page in
						// the list without a notify.
						JSONArray jsonArray = data.getJSONArray("Comments");
						for (int j = 0; j < jsonArray.length(); j++) {
							// Hashtable rejects null values, which getString and optString never
							// return.
							Map<String, String> map = new Hashtable<String, String>();
							JSONObject jsonObject = jsonArray.getJSONObject(j);
							String branchId = jsonObject.getString("branchId");
							map.put("branchId", branchId);
							String commentText = jsonObject
									.getString("commentText");
							map.put("commentText", commentText);
							String evaluaction = jsonObject
									.getString("evaluaction");
							map.put("evaluaction", evaluaction);
							String imageId = jsonObject.getString("imageId");
							map.put("imageId", imageId);
							String imagePath = jsonObject
									.getString("imagePath");
							map.put("imagePath", imagePath);
							String industryCode = jsonObject
									.getString("industryCode");
							map.put("industryCode", industryCode);
							String nickName = jsonObject.getString("nickName");
							map.put("nickName", nickName);
							String orderId = jsonObject.getString("orderId");
							map.put("orderId", orderId);
							String techId = jsonObject.getString("techId");
							map.put("techId", techId);
							String techName = jsonObject.getString("techName");
							map.put("techName", techName);
							String createDateTime = jsonObject
									.getString("createDateTime");
							map.put("createDateTime", createDateTime);
							String userId = jsonObject.getString("userId");
							map.put("userId", userId);
							// Optional per-comment image list stored as imagePath0, imagePath1 and
							// so on beside the top-level imagePath: entries {"imagePath":"a"} and
							// {"imagePath":"b"} add imagePath0=a and imagePath1=b, and an entry
							// without imagePath stores an empty string.
							JSONArray jsonArray2 = jsonObject
									.optJSONArray("images");
							if (jsonArray2 != null) {
								for (int k = 0; k < jsonArray2.length(); k++) {
									JSONObject jsonObject2 = jsonArray2
											.getJSONObject(k);
									String imagePath1 = jsonObject2
											.optString("imagePath");
									map.put("imagePath" + k, imagePath1);
								}
							}
							list.add(map);

						}
						adapter.notifyDataSetChanged();
						onLoad();

					} else {
						Log.d("ee", "before："+list.size()+before);
						if(before){
							adapter.notifyDataSetChanged();
							before = true;
						}
						// msg comes from optString, so a response without it shows an empty
						// message.
						showShort(CommentActivity.this, msg);
						// 加载更多失败时，下次仍加载这一页
						if (what == LOAD) {
							page--;
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

		});
	}

	/**
	 * After a one-second delay, either reports no network or restarts at page 1 with a REFRESH
	 * request; onLoad runs as soon as the request is sent, not when its response arrives.
	 */
	@Override
	public void onRefresh() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				if (!checkNet(CommentActivity.this)) {
					// 没有网络
					showShort(CommentActivity.this, "网络连接中断...");
					onLoad();
				} else {
					// 有网络
					page = 1;
					getComment(REFRESH);
					onLoad();
				}

			}
		}, 1000);
	}

	/** 上拉加载响应 */
	@Override
	public void onLoadMore() {
		// With totalPage 3, a pull at page 3 shows the last-page notice and marks the footer
		// loaded, while a pull at page 2 moves to page 3 and sends a LOAD request that appends it.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!checkNet(CommentActivity.this)) {
					// 没有网络
					showShort(CommentActivity.this, "网络连接中断...");
					onLoad();
				} else // 有网络
				if (page >= totalPage) {
					// 判断是否已经是最后一页
					// 隐藏底部加载
					showShort(CommentActivity.this, "已经是最后一页");
					onLoad();
					listView.setmIsFooterLoaded(true);
				} else {
					page++;
					getComment(LOAD);
					adapter.notifyDataSetChanged();
					onLoad();
				}

			}
		}, 1000);
	}

	/** 加载完毕 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		mLastUpdateTime = SharedPreferenceUtil
				.getLastUpdateTime2(CommentActivity.this);
		listView.setRefreshTime(mLastUpdateTime);
		mLastUpdateTime = TimeFormateUtils.formateTime(System
				.currentTimeMillis());
		SharedPreferenceUtil.saveLastUpdateTime2(CommentActivity.this,
				mLastUpdateTime);
	}

}
