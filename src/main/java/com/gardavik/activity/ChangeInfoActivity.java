/*
 * Shows and edits the logged-in user's profile. Each time the screen resumes, it posts the stored
 * username and token to the profile endpoint and fills the name, phone, card, identity and
 * health-status labels, the avatar and the personal intro. A new avatar comes from the camera or
 * the gallery, goes through the system crop action, and is kept in memory and written to a file.
 * Saving uploads the intro together with either that file or the previously cached avatar URL
 * turned into a file. Tapping the phone, card, identity or health row opens its own screen and
 * passes on the status codes last loaded.
 */
package com.gardavik.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.gardavik.R;
import com.gardavik.common.SelectPicPopupWindow;
import com.gardavik.http.LoadDatahandler;
import com.gardavik.http.LoadResponseLoginouthandler;
import com.gardavik.http.RequstClient;
import com.gardavik.utils.BitmapUtils;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeInfoActivity extends BaseActivity{
	private TextView titleText,name,phone,cardNo,isIdentifi,health;
	private LinearLayout loadImg,phoneInfo,identificion,bandCard,healthInfo;
	private RelativeLayout back;
	private Button save;
	private ImageView headImg;
	/**
	 * Last cropped avatar, set only in onActivityResult; while it is non-null it replaces the
	 * server avatar on each refresh.
	 */
	private Bitmap bitmap;
	/**
	 * File written from the cropped bitmap; while it is null, saveIntro uploads the cached avatar
	 * URL converted to a file instead.
	 */
	private File file;
	/**
	 * Camera output target in external storage, created in camera() only when storage is mounted,
	 * and deleted after a crop result.
	 */
	private File tempFile;
	private EditText personExplan;
	private boolean explanLoaded = false;//个人说明是否已加载
	private SelectPicPopupWindow menuWindow;
	private SharedPreferences sp;
	/**
	 * Status codes from the last profile response, forwarded to the identity and health screens;
	 * they stay null until a load succeeds.
	 */
	private String checkStatus,authStatus,path;
	private int test = 0;
	private static final int PHOTO_REQUEST_CAREMA = 1;//相机 
	private static final int PHOTO_REQUEST_GALLERY = 2;//图库 
	private static final int PHOTO_REQUEST_CUT = 3;//结果 
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg"; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard hidden on entry and pans the window rather than resizing it when the
		// keyboard opens.
		getWindow().setSoftInputMode(   
			     WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|    
			     WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_change_personal_details);
		initView();
		
	}
	@Override
	protected void onResume() {
		Log.d("ff", "onResume");
		super.onResume();
		// Reloads on every resume, so changes made on the phone, card, identity or health screens
		// show up on return; explanLoaded stops this from overwriting unsaved intro text.
		getPersonInfo();
	}
	
	//获取个人信息
	@SuppressWarnings("rawtypes")
	private void getPersonInfo() {
		Log.d("ff", "getPersonInfo");
		sp=getSharedPreferences("login", MODE_PRIVATE);
		String url="http://www.service.example/tech/VEGETABLE/profile";
		RequestParams params=new RequestParams();
		// The default is null, so null credentials are sent if the login preferences lack them.
		params.put("webName", sp.getString("username", null));
		params.put("token", sp.getString("token", null));
		RequstClient.post(url,params,new LoadResponseLoginouthandler(getParent(),new LoadDatahandler(this){

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				try {
					JSONObject object=new JSONObject(data);
					boolean success=object.getBoolean("success");
					if(success){
						
						// The profile is nested as a JSON string under data, so it is parsed a
						// second time; any missing key below throws JSONException, which is only
						// printed and leaves the later labels unchanged.
						String dataStr=object.getString("data");
						JSONObject object2=new JSONObject(dataStr);
						//认证状态W待认证，S认证通过，F认证失败
						authStatus=object2.getString("authStatus");
						// W, S and F map to pending, passed and failed; any other code leaves the
						// health label as it was.
						if(authStatus.equals("W")){
							health.setText("待认证");
						}
						if(authStatus.equals("S")){
							health.setText("认证通过");
						}
						if(authStatus.equals("F")){
							health.setText("认证失败");
						}
						String s1=object2.getString("iconPath");
						BitmapUtils.LoadPic(s1,headImg);
						// Applied after the server avatar so that a cropped but unsaved photo
						// stays on screen across refreshes.
						if(bitmap!=null){
							headImg.setImageBitmap(bitmap);
						}
						// Cached so that saveIntro can re-upload the current avatar when no new
						// photo was chosen.
						sp.edit().putString("changeinfo_iconPath", object2.getString("iconPath")).commit();
						name.setText(object2.getString("techName"));
						phone.setText(object2.getString("phoneNo"));
						cardNo.setText(object2.getString("cardNo"));
						//判断是否认证身份：checkStatus:1认证通过；2待认证；3认证失败
						checkStatus=object2.getString("checkStatus");
						// 1, 2 and 3 map to passed, pending and failed; other values leave the
						// identity label unchanged.
						if(checkStatus.equals("1")){
							isIdentifi.setText("认证通过");
						}
						if(checkStatus.equals("2")){
							isIdentifi.setText("待认证");
						}
						if(checkStatus.equals("3")){
							isIdentifi.setText("认证失败");
						}
						// 个人说明只在第一次加载时填入，回到本界面时保留未保存的修改
						if(!explanLoaded){
							explanLoaded=true;
							// optString yields an empty string when techResume is missing or
							// empty, so the default text is used in both cases.
							if(object2.optString("techResume").equals("")){
								personExplan.setText("        大妈创业需要您的支持。好服务不分年龄，大妈买菜是您最好的选择。");
							}else{
								personExplan.setText(object2.optString("techResume"));
							}
						}
						
					}else{
						String msg=object.getString("msg");
						showShort(ChangeInfoActivity.this, msg);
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
	
	private View.OnClickListener itemsOnClick = new View.OnClickListener(){
		public void onClick(View v) {
			// Dismisses the picker popup first, then starts the camera or gallery flow according
			// to the button id.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				camera();
				break;
			case R.id.btn_pick_photo:
				gallery();
				break;
			default:
				break;
			}
		}
	};
	
	//初始化布局，设置监听
	private void initView() {
		//加载图片
		loadImg=(LinearLayout) findViewById(R.id.load_img);
		//修改电话
		phoneInfo=(LinearLayout) findViewById(R.id.info_phone_line);
		//身份认证
		identificion=(LinearLayout) findViewById(R.id.identificion);
		//绑定银行卡
		bandCard=(LinearLayout) findViewById(R.id.info_card);
		//健康证id_health
		healthInfo=(LinearLayout) findViewById(R.id.info_health);
		save=(Button) findViewById(R.id.save_info);
		back=(RelativeLayout) findViewById(R.id.img_back);
		// The activity itself is the listener, and its onClick dispatches by view id.
		back.setOnClickListener(this);
		loadImg.setOnClickListener(this);
		identificion.setOnClickListener(this);
		bandCard.setOnClickListener(this);
		phoneInfo.setOnClickListener(this);
		healthInfo.setOnClickListener(this);
		save.setOnClickListener(this);
		//加载头像
		headImg=(ImageView) findViewById(R.id.img_head);
		//用户姓名
		name=(TextView) findViewById(R.id.name);
		//用户电话
		phone=(TextView) findViewById(R.id.phone);
		//绑定银行卡
		cardNo=(TextView) findViewById(R.id.cardno);
		//是否身份认证
		isIdentifi=(TextView) findViewById(R.id.txt_identifi);
		//是否有健康证
		health=(TextView) findViewById(R.id.txt_health);
		//个人说明
		personExplan=(EditText) findViewById(R.id.person_explan);
		//标题栏
		titleText=(TextView) findViewById(R.id.txt_title);
		titleText.setText(R.string.person);
		// Places the cursor at the end of the intro text.
		personExplan.setSelection(personExplan.getText().length());
		
	}
	public void onClick(View v){
		super.onClick(v);
		switch (v.getId()) {
		case R.id.load_img:	
			// A new popup is built on each tap; itemsOnClick handles its two buttons.
			menuWindow=new SelectPicPopupWindow(ChangeInfoActivity.this,itemsOnClick);
			menuWindow.showAtLocation(findViewById(R.id.uploadPictureLayout), Gravity.BOTTOM|
					Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.info_phone_line:
			Intent intent=new Intent(this,PhoneActivity.class);
			startActivity(intent);
			break;
		case R.id.info_card:
			Intent intentBand=new Intent(this,BandCardActivity.class);
			intentBand.putExtra("bandcard", "1");
			startActivity(intentBand);
			break;
		case R.id.identificion:
			Intent intentIdentifi=new Intent(this,IdentificActivity.class);
			intentIdentifi.putExtra("IdentificActivity", "1");
			// checkStatus and authStatus are still null here if the profile has not loaded yet.
			intentIdentifi.putExtra("checkStatus", checkStatus);
			startActivity(intentIdentifi);
			break;
		case R.id.info_health:
			Intent intentHealth=new Intent(this,HealthActivity.class);
			intentHealth.putExtra("type", "1");
			intentHealth.putExtra("authStatus", authStatus);
			startActivity(intentHealth);
			break;
		case R.id.save_info:
			saveIntro();
			break;
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	@SuppressWarnings("rawtypes")
	private void saveIntro() {
		Log.d("ff", "saveIntro");
		sp=getSharedPreferences("login", MODE_PRIVATE);
		String url="http://www.service.example/tech/mod/intro";
		RequestParams params=new RequestParams();
		params.put("webName", sp.getString("username", null));
		params.put("token", sp.getString("token", null));
		params.put("intro", personExplan.getText().toString().trim());
		try {
			// Without a newly cropped photo, the avatar at the cached URL is fetched into a bitmap
			// and written to image_file.png in app storage, so the request still carries a file
			// part.
			if(file==null){
				params.put("file", 
						BitmapUtils.bitmapToFile(BitmapUtils.returnBitMap(sp.getString("changeinfo_iconPath", null)),getFilesDir()+"/"+"image_file.png"));
			}else{
				params.put("file",file);
			}
			
		} catch (FileNotFoundException e1) {
			// The exception is only printed, and the request below is then sent without the file
			// part.
			e1.printStackTrace();
		}
			RequstClient.post(url,params, new LoadResponseLoginouthandler(getParent(),new LoadDatahandler(this){

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(String data) {
					super.onSuccess(data);
					try {
						JSONObject object=new JSONObject(data);
						boolean success=object.getBoolean("success");
						// getString throws if msg is absent, which skips both toasts; the server
						// text itself is never shown, only the fixed failure or success text.
						String msg=object.getString("msg");
						if(!success){
							showShort(ChangeInfoActivity.this, "保存失败");
						}else{
							showShort(ChangeInfoActivity.this, "保存成功");

							// The screen closes only after a successful save.
							finish();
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

	
	/*** 从相册中取图片 ***/ 
	public void gallery() { 
		// The result arrives in onActivityResult under PHOTO_REQUEST_GALLERY and is passed to
		// crop.
		Intent intent = new Intent(Intent.ACTION_PICK); 
		intent.setType("image/*"); 
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY); 
	} 
	
	/*** 从相机中取图片 ***/ 
	public void camera() { 
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
		// Without mounted storage no EXTRA_OUTPUT is set, and the result handler then shows a
		// toast instead of cropping.
		if (hasSdcard()) {
			tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME); 
			Uri uri = Uri.fromFile(tempFile); 
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri); 
		}
		startActivityForResult(intent, PHOTO_REQUEST_CAREMA); 
	} 
	
	
	private void crop(Uri uri) {
		// 裁剪图片意图 
		Intent intent = new Intent("com.android.camera.action.CROP"); 
		intent.setDataAndType(uri, "image/*"); 
		intent.putExtra("crop", "true"); 
		// 裁剪框的比例，1：1 
		intent.putExtra("aspectX", 1); 
		intent.putExtra("aspectY", 1); 
		// 裁剪后输出图片的尺寸大小 
		intent.putExtra("outputX", 250); 
		intent.putExtra("outputY", 250); 

		intent.putExtra("outputFormat", "JPEG");// 图片格式 
		intent.putExtra("noFaceDetection", true);// 取消人脸识别 
		intent.putExtra("return-data", true); 
		// 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CUT 
		startActivityForResult(intent, PHOTO_REQUEST_CUT); 
	} 
	
	
	private boolean hasSdcard() { 
		if (Environment.getExternalStorageState().equals( 
				Environment.MEDIA_MOUNTED)) { 
			return true; 
		} else { 
			return false; 
		} 
	} 
	
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// Gallery results are not checked for RESULT_OK; a cancelled pick brings null data and
		// exits here.
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			if (data == null)
				return;
			// 读取相册缩放图片 
			if(data!=null){
			Uri uri = data.getData(); 
			crop(uri); 
			}
		} else if (requestCode == PHOTO_REQUEST_CAREMA && resultCode == RESULT_OK) { 
			 // 从相机返回的数据 
			 if(hasSdcard()){
				 // Crops the photo that the camera wrote to tempFile.
				 crop(Uri.fromFile(tempFile)); 
			}else{
				Toast.makeText(ChangeInfoActivity.this, "未找到存储卡，无法存储照片！",  
                        Toast.LENGTH_SHORT).show(); 
			}
		} else if (requestCode == PHOTO_REQUEST_CUT) { 
			// 从剪切图片返回的数据 
			if(data!=null){
			// Reads the cropped bitmap returned through return-data.
			bitmap = data.getParcelableExtra("data"); 
			if(bitmap==null){
				return;
			}
			// Pixel count in units of 1024, used only for logging: a 250 by 250 crop gives 62500 /
			// 1024 = 61.
			int i=bitmap.getHeight()*bitmap.getWidth()/1024;
			Log.d("rr", i+"........"+bitmap.getHeight() * bitmap.getRowBytes()+"   "+bitmap.getHeight());

			// Stored in file so that the next save uploads this photo instead of the cached avatar
			// URL.
			file = BitmapUtils.bitmapToFile(bitmap,getFilesDir()+"/img.png");
			Log.d("rr", "图片大小："+bitmap.getHeight() * bitmap.getRowBytes()/1024);
			headImg.setImageBitmap(bitmap);
		} 
			try { 
				// tempFile is null unless camera() created it, and the catch absorbs the exception
				// that delete() then throws.
				tempFile.delete();
			} catch (Exception e) { 
				e.printStackTrace(); 
			} 
		} 

		// Reached unless one of the early returns above fires.
		super.onActivityResult(requestCode, resultCode, data); 
	} 
	 
}
