/*
 * Shows a logged-in technician's profile, ratings, order counts and fees, links to related
 * screens, and offers an in-app update. Once the host activity is created, it posts the stored
 * username and token to the center endpoint. It parses the nested JSON reply into one shared
 * PersonCenter and writes that into the views wired in initView. Tapping the version row fetches
 * the server's version info, and if its number beats the installed versionCode, a dialog offers a
 * download. The download runs on a background thread, reports progress through the handler, and
 * opens the saved APK for installation when the stream ends.
 */
package com.gardavik.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.gardavik.R;
import com.gardavik.activity.ChangeInfoActivity;
import com.gardavik.activity.ChangePasswordActivity;
import com.gardavik.activity.CheckMoreActivity;
import com.gardavik.activity.CommentActivity;
import com.gardavik.activity.LoginActivity;
import com.gardavik.activity.MyOrderActivity;
import com.gardavik.activity.ServiceAddressActivity;
import com.gardavik.activity.ServiceTimeCActitvity;
import com.gardavik.common.SetLevel;
import com.gardavik.entity.PersonCenter;
import com.gardavik.http.LoadDatahandler;
import com.gardavik.http.LoadResponseLoginouthandler;
import com.gardavik.http.RequstClient;
import com.gardavik.utils.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonFragment extends Fragment implements View.OnClickListener{
	private RelativeLayout changePassword;
	private RelativeLayout serviceTime;
	private RelativeLayout serviceAddress;
	private RelativeLayout serviceOrder;
	private RelativeLayout serviceLogin;
	private RelativeLayout serviceBanben;
	private LinearLayout intoPerson;//跳转到个人详情页
	private LinearLayout comment;//跳转到评价页面
	private TextView checkMore;//跳转到查看更多页面
	
	/**
	 * Preferences file named login; showData reads the username and token from it on each load.
	 */
	private SharedPreferences sp;
	/**
	 * Holds the last parsed profile. It is created in initView, filled by the center response, and
	 * read again by onClick for the comment page. Before the first successful response it holds
	 * only what a new PersonCenter starts with.
	 */
	private PersonCenter personCenter;
	private ImageView headImg;//个人头像
	private ImageView techLevel;//级别图片
	private TextView count1;//技术评分
	private TextView count2;//准时评分
	private TextView count3;//沟通评分
	private TextView personName;
	private TextView personOver;//总完成订单
	
	private TextView goodCommen;//好评
	private TextView midComment;//中评
	private TextView badComment;//差评
	private TextView orderNumber;//本月订单数
	private TextView buyMoney;//代购费
	private TextView getMoney;//配送费
	private TextView banben;
	private TextView maicaifeied;//代购费已结算
	private TextView peisongfeied;//配送费已结算
	
	/**
	 * Installed versionCode, refreshed at the start of every version check and compared against
	 * newversion.
	 */
	private int oldversion;
	/**
	 * The next three fields come from the version response: the download address read by the
	 * download thread, the file name that getApkFile resolves, and the server's version number.
	 */
	private String versionurl;
	private String name;
	private int newversion;
	private ProgressBar progressBar;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_person, null);
		// Views and listeners must exist before onActivityCreated calls showData, which writes
		// into them.
		initView(view);
		return view;
	}
	private void initView(View view){
		intoPerson = (LinearLayout) view.findViewById(R.id.into_person);
		comment = (LinearLayout) view.findViewById(R.id.check_comment);
		checkMore = (TextView) view.findViewById(R.id.check_more);
		techLevel = (ImageView) view.findViewById(R.id.level);
		changePassword = (RelativeLayout) view.findViewById(R.id.change_password);
		serviceTime = (RelativeLayout) view.findViewById(R.id.service_time);
		serviceAddress = (RelativeLayout) view.findViewById(R.id.service_address);
		serviceOrder = (RelativeLayout) view.findViewById(R.id.change_order);
		serviceLogin = (RelativeLayout) view.findViewById(R.id.service_login);
		serviceBanben = (RelativeLayout) view.findViewById(R.id.service_banben);
		headImg = (ImageView) view.findViewById(R.id.person_head_img);
		banben = (TextView) view.findViewById(R.id.banben);
		
		// Shows the package's versionName; if the package lookup fails, the label keeps its layout
		// text.
		try {
			banben.setText("当前版本v"+getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		personName = (TextView) view.findViewById(R.id.person_name);
		personOver = (TextView) view.findViewById(R.id.preson_over);
		goodCommen =(TextView) view.findViewById(R.id.person_good_comment);
		count1 = (TextView) view.findViewById(R.id.count1);
		count2 = (TextView) view.findViewById(R.id.count2);
		count3 = (TextView) view.findViewById(R.id.count3);
		midComment = (TextView) view.findViewById(R.id.person_comment);
		badComment = (TextView) view.findViewById(R.id.person_bad_comment);
		orderNumber = (TextView) view.findViewById(R.id.person_order_form);
		buyMoney = (TextView) view.findViewById(R.id.person_buy_money);
		getMoney = (TextView) view.findViewById(R.id.personss_get_money);
		maicaifeied = (TextView) view.findViewById(R.id.person_order_maicaifeied);
		peisongfeied =(TextView) view.findViewById(R.id.person_order_peisongfeied);
		
		// Every clickable row shares this fragment as listener, and onClick routes by view id.
		intoPerson.setOnClickListener(this);
		comment.setOnClickListener(this);
		checkMore.setOnClickListener(this);
		changePassword.setOnClickListener(this);
		
		serviceTime.setOnClickListener(this);
		serviceAddress.setOnClickListener(this);
		serviceOrder.setOnClickListener(this);
		serviceLogin.setOnClickListener(this);
		serviceBanben.setOnClickListener(this);
		personCenter = new PersonCenter();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The profile loads once per activity creation, not in onResume, so returning from another
		// screen does not refresh it.
		showData();
	}
	@Override
	public void onResume() {
		super.onResume();
		Log.d("ee", "onResume");
	}
	private void showData(){
		// getString falls back to null when the username or token key is absent.
		sp = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
		String url = "http://www.server.example/tech/VEGETABLE/center";
		RequestParams params = new RequestParams();
		params.put("webName", sp.getString("username", null));
		params.put("token", sp.getString("token", null));
		// Only onSuccess adds work in the overrides below; the others just call through.
		RequstClient.post(url,params, new LoadResponseLoginouthandler(getActivity(), new LoadDatahandler(getActivity()){
			public void onStart() {
				super.onStart();
			}
			public void onSuccess(String data) {
				super.onSuccess(data);
				// 界面已离开时不再更新
				if (getActivity() == null) {
					return;
				}
				// The reply nests JSON as strings. data holds an object whose vegetabletechnician,
				// commentTotal and orderVegetable fields are each parsed again. A missing key
				// throws JSONException, which is only logged, so the views stay unchanged, while
				// setters already called keep their values in personCenter.
				try {
					JSONObject  object =new JSONObject(data);
					boolean success = object.getBoolean("success");
					if (success){
						String dataStr = object.getString("data");
						JSONObject object1 = new JSONObject(dataStr);
						personCenter.setDeliveryFeeSettled(object1.getString("deliveryFeeSettled"));
						personCenter.setShoppingExpensesSettled(object1.getString("shoppingExpensesSettled"));
						String vegetabletechnician = object1.getString("vegetabletechnician");
						JSONObject object11 = new JSONObject(vegetabletechnician);
						personCenter.setTechName(object11.getString("techName"));
						personCenter.setImageId(object11.getString("imageId"));
						personCenter.setCheckStatus(object11.getString("checkStatus"));
						personCenter.setCount1(object11.getString("skillScore"));
						personCenter.setCount2(object11.getString("punctualityScore"));
						personCenter.setCount3(object11.getString("communicationScore"));
						personCenter.setTechLevel(object11.getString("techLevel"));
						personCenter.setIconPath(object11.getString("iconPath"));
						personCenter.setSumOrderDone(object11.getString("sumOrderDone"));
						personCenter.setSumOrderDoneThismonth(object11.getString("sumOrderDoneThismonth"));
						
						String commentTotal = object1.getString("commentTotal");
						JSONObject object12 = new JSONObject(commentTotal);
						personCenter.setGoodEval(object12.getString("goodEval"));
						personCenter.setMiddleEval(object12.getString("middleEval"));
						personCenter.setBadEval(object12.getString("badEval"));
						
						String orderVegetable = object1.getString("orderVegetable");
						JSONObject object13 = new JSONObject(orderVegetable);
						personCenter.setOrderVegetableId(object13.getString("orderVegetableId"));
						personCenter.setOrderId(object13.getString("orderId"));
						personCenter.setTechId(object13.getString("techId"));
						personCenter.setDeliveryFee(object13.getString("deliveryFee"));
						personCenter.setShoppingExpenses(object13.getString("shoppingExpenses"));
						showDataOnUI(personCenter);//把数据显示到界面上面
					}else{
						// When success is false, the server's msg is shown as a short toast and
						// nothing else changes.
						String msg = object.getString("msg");
						Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}	
			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
			}
			public void onFinish() {
				super.onFinish();
			}
		}));
	}
	/**
	 * Copies the parsed fields into the views. Scores get ".0" appended, so a skillScore of "4"
	 * shows as "4.0". Comment counts are wrapped in parentheses, e.g. "(12)", and all four fee
	 * fields get a yuan sign prefix.
	 */
	protected void showDataOnUI(PersonCenter personCenter){
		try
        {
            // Any exception from loading the icon is swallowed, so the text fields below are still
            // filled.
            BitmapUtils.LoadPic(personCenter.getIconPath(),headImg);  //加载图片
        }
        catch(Exception e)
        {
        	e.getMessage();
        }
		
		personName.setText(personCenter.getTechName());
		count1.setText(personCenter.getCount1()+".0");
		count2.setText(personCenter.getCount2()+".0");
		count3.setText(personCenter.getCount3()+".0");
		personOver.setText(personCenter.getSumOrderDone());
		// techLevel is parsed as an int and SetLevel maps it to a drawable, so "3" becomes 3
		// before the lookup. A non-numeric value throws NumberFormatException here.
		techLevel.setBackgroundResource(SetLevel.setBackground(Integer.parseInt(personCenter.getTechLevel())));
		goodCommen.setText("("+personCenter.getGoodEval()+")");
		midComment.setText("("+personCenter.getMiddleEval()+")");
		badComment.setText("("+personCenter.getBadEval()+")");
		orderNumber.setText(personCenter.getSumOrderDoneThismonth());
		buyMoney.setText("¥"+personCenter.getShoppingExpenses());
		getMoney.setText("¥"+personCenter.getDeliveryFee());
		
		maicaifeied.setText("¥"+personCenter.getShoppingExpensesSettled());
		peisongfeied.setText("¥"+personCenter.getDeliveryFeeSettled());
	}
	@Override
	public void onClick(View v){
		// Each case opens one screen, except service_banben, which starts the version check
		// instead.
		switch (v.getId()) {
		case R.id.service_time://跳转到服务时间设置
			Intent intent = new Intent(getActivity(), ServiceTimeCActitvity.class);
			startActivity(intent);
			break;
		case R.id.service_address: //跳转到服务发布地址
			Intent intent1 = new Intent(getActivity(),ServiceAddressActivity.class);
			intent1.putExtra("temp", "0");
			startActivity(intent1);
			break;
		case R.id.check_comment: //跳转到个人评论页面
			Intent intent2 = new Intent(getActivity(), CommentActivity.class);
			// The comment page gets the three counts from personCenter, so before the center
			// response arrives they are whatever that object held.
			intent2.putExtra("commentgood", personCenter.getGoodEval());
			intent2.putExtra("commentmiddle", personCenter.getMiddleEval());
			intent2.putExtra("commentbad", personCenter.getBadEval());
			startActivity(intent2);
			break;
		case R.id.into_person: //跳转到个人信息修改页面
			Intent intent3 = new Intent(getActivity(), ChangeInfoActivity.class);
			startActivity(intent3);
			break;
		case R.id.check_more: //跳转到查看更多页面
			Intent intent4 = new Intent(getActivity(), CheckMoreActivity.class);
			startActivity(intent4);
			break;
		case R.id.change_order: //跳转到订单界面
			Intent intent5 = new Intent(getActivity(), MyOrderActivity.class);
			startActivity(intent5);
			break;
		case R.id.change_password:
			Intent intent6 = new Intent(getActivity(), ChangePasswordActivity.class);
			startActivity(intent6);
			break;
		case R.id.service_banben:
			checkVersion();
			break;
		case R.id.service_login:
			// The host activity is finished after starting LoginActivity, so Back does not return
			// to it.
			Intent intent7 = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent7);
			getActivity().finish();
			break;
		default:
			break;
		}
	}
	private void checkVersion(){
		try {
			// Read fresh on each check; if the lookup fails, oldversion keeps its previous value,
			// which is 0 on the first check.
			oldversion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_CONFIGURATIONS).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String url = "http://www.server.example/version/TA";
		// The version request carries no parameters.
		RequstClient.post(url,new LoadResponseLoginouthandler(getActivity(), new LoadDatahandler(getActivity()){
			public void onStart() {
				super.onStart();
			}
			public void onSuccess(String data) {
				super.onSuccess(data);
				try{
					JSONObject obj = new JSONObject(data);
					boolean status = obj.getBoolean("success");
					if(status){
						String dataString = obj.getString("data");
						// data is a nested JSON string whose url, version and name are kept for
						// the download and install steps.
						JSONObject jsonObject = new JSONObject(dataString);
						versionurl = jsonObject.getString("url");
						newversion = jsonObject.getInt("version");
						name = jsonObject.getString("name");
						// Plain integer compare: installed 5 against server 6 shows the update
						// dialog, while an equal or older server version shows the up-to-date
						// toast.
						if(oldversion <newversion ){
							showUpdateDialog();
						}else{
							Toast.makeText(getActivity(), "已是最新版本", Toast.LENGTH_SHORT).show();
						}
					}
				}catch(Exception e){
					
				}
			}
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
			}
			public void onFinish() {
				super.onFinish();
			}
		}));		
	}
	private void showUpdateDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("版本更新");
		builder.setMessage("有新版本了，马上更新吧");
		// The positive button closes this dialog and opens the progress dialog, which also starts
		// the download.
		builder.setPositiveButton("马上下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	protected void showDownloadDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("版本更新中...");
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.update_prgress, null);
		// progressBar is the field the handler updates; it is reassigned each time this dialog is
		// built.
		progressBar = (ProgressBar) v.findViewById(R.id.pb_update_progress);
		builder.setView(v);
		// Cancel sets the flag that the download loop checks after each written chunk.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				isInterceptDownload = true;
			}
		});
		builder.create().show();
		// The download thread starts right after the progress dialog is shown.
		downloadApk();
	}

	/**
	 * volatile, so the flag set on the main thread by Cancel is seen by the download thread.
	 */
	private volatile boolean isInterceptDownload = false;// 是否中断下载
	/**
	 * Percentage written by the download thread and read by the handler when it receives message
	 * 1.
	 */
	private int progress = 0;
	/**
	 * Runs off the main thread; any UI work goes through handler.
	 */
	private Runnable downApkRunnable = new Runnable() {
		@Override
		public void run() {
			// Without mounted external storage nothing is downloaded, and only a notice dialog is
			// shown.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("提示");
                builder.setMessage("当前设备无SD卡，数据无法下载");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // 对话框只能在主线程显示
                handler.post(new Runnable() {
                    public void run() {
                        builder.show();
                    }
                });
			} else {
				try {
					URL url = new URL(versionurl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					int length = conn.getContentLength();// 文件大小
					InputStream is = conn.getInputStream();

					// mkdir creates the updateApkFile directory, one level only, before the target
					// file is resolved inside it.
					File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/updateApkFile/");
					if (!file.exists()) {
						file.mkdir();
					}
					// getApkFile throws IOException for a name resolving outside the directory,
					// which ends the download through the IOException catch.
					File ApkFile = getApkFile();
					FileOutputStream fos = new FileOutputStream(ApkFile);
					int count = 0;
					byte[] buf = new byte[1024];

					// Reads 1 KB chunks; read returns -1 at end of stream, which ends the loop
					// below.
					while (true) {
						int numRead = is.read(buf);
						if (numRead > 0) {
							count += numRead;
						}
						// 服务器未给出文件大小时，进度保持为0
						progress = length > 0 ? (int) (((float) count / length) * 100) : 0;
						// 更新进度
						handler.sendEmptyMessage(1);
						// Message 0 is sent only at end of stream, so a cancelled download breaks
						// out later without triggering install.
						if (numRead <= 0) {
							// 下载完成通知安装
							handler.sendEmptyMessage(0);
							break;
						}
						// Only the bytes actually read are written.
						fos.write(buf, 0, numRead);
						// Cancel is checked only after a chunk is written, so at most one more
						// chunk lands in the file.
						if (isInterceptDownload) {
							break;
						}
					}
					fos.close();
					is.close();
					conn.disconnect();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Each call starts a new thread running the same runnable.
	 */
	private void downloadApk() {
		Thread downLoadThread = new Thread(downApkRunnable);
		downLoadThread.start();
	}
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views. Message 0 means
	 * the download finished and 1 means a progress update.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressBar.setVisibility(View.INVISIBLE);
				installApk();
				break;
			case 1:
				progressBar.setProgress(progress);
				break;
			}
		}
	};
	/**
	 * Resolves the server-given name inside updateApkFile and rejects any name whose canonical
	 * path leaves that directory, e.g. "../x.apk". Appending the separator also rejects a sibling
	 * path such as updateApkFileX.
	 */
	private File getApkFile() throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/updateApkFile/");
		File target = new File(dir, name);
		if (!target.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
			throw new IOException("invalid file name: " + name);
		}
		return target;
	}
	/**
	 * Recomputes the same path as the download and returns quietly if the name is rejected or the
	 * file does not exist.
	 */
	private void installApk() {
		File apkfile;
		try {
			apkfile = getApkFile();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		if (!apkfile.exists()) {
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		// The package-archive MIME type lets the system package installer handle this view intent.
		i.setDataAndType(Uri.fromFile(apkfile),
				"application/vnd.android.package-archive");
		startActivity(i);
	}
}
