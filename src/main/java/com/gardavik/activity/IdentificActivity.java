/*
 * Handles real-name identity verification with two card images, front (file0) and back (file1).
 * onCreate binds the views, locks them according to the intent extras, and posts to the show
 * endpoint. On success it fills in the fields, loads both images, points file0 and file1 at the
 * returned paths and disables all inputs. picIndex records which image was tapped, so the inline
 * crop bitmap is saved to img0.png or img1.png and shown on the matching view. A successful submit
 * sends the name, the encoded card id and both files, then opens HealthActivity with type "0".
 */
package com.gardavik.activity;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.gardavik.utils.PasswordUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentificActivity extends BaseActivity implements OnClickListener{
	private SharedPreferences sp;
	private Button submit;
	/**
	 * file0 and file1 are what submit checks and sends; file00 and file01 hold the latest cropped
	 * files and are copied into them.
	 */
	private File file0, file1,file00,file01;
	private ImageView rightImge,wrongImge;
	private SelectPicPopupWindow menuWindow;
	/**
	 * "1" means the right_img (front) view and "2" the wrong_img (back) view; it is set on tap and
	 * read in the crop result.
	 */
	private String picIndex;
	
	private RelativeLayout back;
	private EditText rightName;
	private EditText idNumber;
	private TextView title;
	private static final int PHOTO_REQUEST_CAREMA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	private File tempFile;
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authentication);
		sp = getSharedPreferences("login", Context.MODE_PRIVATE);
		initView();
		initEvent();
		checkAuthentic();
	}
	//查看实名认证
	private void checkAuthentic(){
		String url = "http://www.service.example/tech/identify/show";
		RequestParams params = new RequestParams();			   
		params.put("webName",sp.getString("username", null));//用户名
		params.put("token", sp.getString("token", null));//token
		// clientType "TA" is sent both here and in submitVerify.
		params.put("clientType", "TA");
		RequstClient.post(url, params,
                new LoadResponseLoginouthandler(this, new LoadDatahandler(this) {
                	public void onStart() {
                		super.onStart();
                	};
                	public void onSuccess(String content) {
                		super.onSuccess(content);
                		android.util.Log.d("AppLog", content);
	                   
                		try {
							JSONObject map = new JSONObject(content);
							boolean success = map.getBoolean("success");
							
							if (success) {
								String data = map.getString("data");
								JSONObject map1 = new JSONObject(data);
								rightName.setText(map1.getString("realName"));
								idNumber.setText(map1.getString("cardId"));
								String backPath = map1.getString("backPath");
								String frontPath = map1.getString("frontPath");
								BitmapUtils.LoadPic(frontPath, rightImge);
								BitmapUtils.LoadPic(backPath, wrongImge);
								// Building these from the server paths makes the non-null check in
								// onClick pass without new photos.
								file0=new File(frontPath);
								file1 = new File(backPath);
								rightName.setEnabled(false);
								idNumber.setEnabled(false);
								rightImge.setEnabled(false);
								wrongImge.setEnabled(false);
								submit.setEnabled(false);
							} else {
								// When "success" is false, a fixed "pending" toast is shown
								// instead of the server msg.
								showShort(IdentificActivity.this, "待认证,请实名认证");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						
                	};
					@Override
					public void onFailure(String content, String erro) {
						super.onFailure(content, erro);
					}
					
					@Override
					public void onFinish() {
						super.onFinish();
					}
                }));
	}
		
	private void initView() {
		title = (TextView) findViewById(R.id.txt_title);
		title.setText(R.string.certification);
		rightName=(EditText) findViewById(R.id.right_name);
		idNumber=(EditText) findViewById(R.id.id_number);
		rightImge=(ImageView) findViewById(R.id.right_img);
		wrongImge=(ImageView) findViewById(R.id.wrong_img);
		submit=(Button) findViewById(R.id.auto_submit);
	
		back=(RelativeLayout) findViewById(R.id.img_back);
		// Locking applies only with a network connection and the "IdentificActivity" extra set to
		// "1". checkStatus "2" (pending) disables everything and greys the button. "1" disables
		// the inputs and makes submit INVISIBLE, which keeps its layout space.
		if (checkNet(this)) {
			if (getIntent().getStringExtra("IdentificActivity").equals("1")) {
				if (getIntent().getStringExtra("checkStatus").equals("2")) {
					rightName.setEnabled(false);
					submit.setEnabled(false);
					submit.setBackgroundResource(R.drawable.btn_gray_check);
					submit.setText("待认证");
					idNumber.setEnabled(false);
					rightImge.setEnabled(false);
					wrongImge.setEnabled(false);
				}
				if (getIntent().getStringExtra("checkStatus").equals("1")) {
					rightName.setEnabled(false);
					submit.setVisibility(View.INVISIBLE);
					idNumber.setEnabled(false);
					rightImge.setEnabled(false);
					wrongImge.setEnabled(false);
				}
			}
		}
	}

	private void initEvent() {
		rightImge.setOnClickListener(this);
		wrongImge.setOnClickListener(this);
		submit.setOnClickListener(this);
		back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_img:
			// picIndex must be set before the popup, because the crop result reads it much later.
			picIndex="1";
			menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
			//显示窗口    
		    menuWindow.showAtLocation(this.findViewById(R.id.uploadPictureLayout), 
			Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
			break;

		case R.id.wrong_img:
			picIndex="2";
			menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
			//显示窗口    
		    menuWindow.showAtLocation(this.findViewById(R.id.uploadPictureLayout), 
			Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.auto_submit:
			String name=rightName.getText().toString().trim();
			String id=idNumber.getText().toString().trim();
			// A submission needs the name, the id and both images; any one missing shows the same
			// "cannot be empty" toast.
			if(name.equals("")||id.equals("")||file0==null||file1==null){
				showShort(this, "输入内容不能为空");
			}else{
				submitVerify(name,id);
			}
			break;
			 
		case R.id.img_back:
			finish();
			break;	
		default:
			break;
		}
	
	}
	//提交实名认证
	private void submitVerify(String name,String id){
		// The industry id is fixed here, and the card id is passed through PasswordUtils.encode
		// before sending.
		String industryId="VEGETABLE";
		String url = "http://www.service.example/tech/identify";
		RequestParams params = new RequestParams();			   
		params.put("webName",sp.getString("username", null));//用户名
		params.put("token", sp.getString("token", null));//token
		params.put("realName", name);
		params.put("industryId", industryId);
		params.put("clientType", "TA");
	// encode runs before both file puts, so if it throws, neither image is added. The exception is
	// dropped and the request is posted anyway.
	try {
			params.put("cardId",PasswordUtils.encode(this, id));
			params.put("file0", file0);
			params.put("file1", file1);
		} catch (Exception e2) {
			e2.getMessage();
		} 
	
		RequstClient.post(url, params,
                new LoadResponseLoginouthandler(getParent(), new LoadDatahandler(this) {
                	public void onStart() {
                		super.onStart();
                	};
                	public void onSuccess(String content) {
                		super.onSuccess(content);
	                   
                		try {
							JSONObject map = new JSONObject(content);
							boolean result = map.getBoolean("success");
							String msg = map.getString("msg");
							if (result) {
								showShort(IdentificActivity.this, msg);
								// HealthActivity's initView acts on authStatus only for type "1",
								// so "F" does not change its button. Type "0" makes HealthActivity
								// continue to ServiceAddressActivity after its own submit.
								Intent intent=new Intent(IdentificActivity.this, HealthActivity.class);
								intent.putExtra("type", "0");	
								intent.putExtra("authStatus", "F");
								intent.putExtra("rightName", rightName.getText().toString().trim());									
								startActivity(intent);
								finish();
							} else {
								showShort(IdentificActivity.this, msg);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
                	};
                	
					@Override
					public void onFailure(String content, String erro) {
						super.onFailure(content, erro);
					}
					
					@Override
					public void onFinish() {
						super.onFinish();
					}
                }));
	}
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			// The popup is closed before choosing the camera or the gallery.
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

	// 选择图片
	public void gallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}
	
	// 使用照相机获取图片
	public void camera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 指定调用相机拍照后照片的储存路径
		if (hasSdcard()) {
			// The photo is written to temp_photo.jpg at the storage root only when external
			// storage is mounted.
			tempFile = new File(Environment.getExternalStorageDirectory(),
					PHOTO_FILE_NAME);
			Uri fileUri = Uri.fromFile(tempFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		}
		startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
	}
	
	// 系统裁剪方法
	private void crop(Uri uri) {
		// Unlike in HealthActivity, no output file is set and return-data is true, so the 350x350
		// square crop comes back as a Bitmap in the "data" extra.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 350);
		intent.putExtra("outputY", 350);
		intent.putExtra("outputFormat", "JPEG");// 图片格式
		intent.putExtra("noFaceDetection", true);// 取消人脸识别
		intent.putExtra("return-data", true);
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
	@Override
	protected void onActivityResult(int requestCode, int resultCode, 
			Intent data) {
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			// A cancelled gallery pick gives null data and skips cropping; resultCode is not
			// checked.
			if (data == null) {
				return;
			}
			if (data != null) {
				// 得到图片的全路径 
				Uri uri = data.getData();
				crop(uri);
			}

		} else if (requestCode == PHOTO_REQUEST_CAREMA && resultCode == RESULT_OK) {
			if (hasSdcard()) {				
				crop(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(IdentificActivity.this, "未找到存储卡，无法存储照片！",
						Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == PHOTO_REQUEST_CUT) {
			if (data != null) {
				// With no inline bitmap, the method returns before deleting tempFile and before
				// calling super.
				Bitmap photo = data.getParcelableExtra("data");
				if(photo==null){
					return;
				}
				// Writes to a separate file for each side, so picking the back image does not
				// overwrite the front one.
				if (picIndex.equals("1")) {
					file00 = BitmapUtils.bitmapToFile(photo, this.getFilesDir() + "/" + "img0" + ".png");
					file0 = file00; 
					rightImge.setImageBitmap(photo);
				}
				if (picIndex.equals("2")) {
					file01 = BitmapUtils.bitmapToFile(photo, this.getFilesDir() + "/" + "img1" + ".png");
					file1 = file01;
					wrongImge.setImageBitmap(photo);
				}
				
				// Example: a 350x350 ARGB_8888 bitmap has rowBytes 1400, so 350*1400/1024 = 478 is
				// logged.
				Log.d("ee","图片大小："+(photo.getHeight() * photo.getRowBytes() / 1024));
				
			}
			
			try {
				// The temporary camera photo is removed after a crop result that carries a bitmap,
				// whichever source it came from.
				tempFile.delete(); //删除文件
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
