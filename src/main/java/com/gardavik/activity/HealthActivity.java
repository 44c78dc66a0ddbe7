/*
 * Shows and resubmits the logged-in user's health certificate record. onCreate reads the "login"
 * preferences, binds the views, sets the submit button from the "type" and "authStatus" extras,
 * and then posts to the show endpoint to fill in the name, certificate code and image. The image
 * path the server returns is cached in preferences as "health_path". Tapping the image opens a
 * camera or gallery popup, and either result goes through the system crop. The cropped bitmap is
 * saved as a private file in the file field, and submit sends that file or, if there is none, a
 * file rebuilt from the cached path.
 */
package com.gardavik.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthActivity extends BaseActivity {
	/**
	 * "login" preferences file; gives the username and token sent with each request, and holds the
	 * health_path written by checkHealth.
	 */
	private SharedPreferences sp;
	private Button submit;
	private TextView msg;
	/**
	 * Cropped photo written by the crop result; it stays null until the user crops a picture, and
	 * while null, submit falls back to health_path.
	 */
	private File file;
	private ImageView rightImge;
	private SelectPicPopupWindow menuWindow;
	private RelativeLayout back;
	private TextView rightName;
	private EditText idNumber;
	private TextView title;
	/**
	 * onActivityResult tells its three branches apart only by these request codes.
	 */
	private static final int PHOTO_REQUEST_CAREMA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	/**
	 * Camera output target; it is assigned only when external storage is mounted.
	 */
	private File tempFile;
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	/**
	 * Holds the picked or captured image, then crop() replaces it with the crop output file, which
	 * the crop result branch decodes.
	 */
	private Uri imageUri;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health);
		sp = getSharedPreferences("login", Context.MODE_PRIVATE);
		initView();
		initEvent();
		checkHealth();
	}

	/**
	 * On success, fills the name and code, caches iconPath and loads it into the image view. When
	 * "success" is false, the server's msg is shown as a toast. A JSON error is only printed, so
	 * the fields stay empty.
	 */
	private void checkHealth() {
		String url = "http://www.service.example/tech/VEGETABLE/health/show";
		RequestParams params = new RequestParams();
		params.put("webName", sp.getString("username", null));// 用户名
		params.put("token", sp.getString("token", null));// token
		RequstClient.post(url, params, new LoadResponseLoginouthandler(this,
				new LoadDatahandler(this) {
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
								idNumber.setText(map1.getString("certCode"));
								String frontPath = map1.getString("iconPath");
								// Caching the path lets a user submit again without taking a new
								// photo (see the checks in onClick and submitHealthInfo).
								sp.edit().putString("health_path", frontPath).commit();

								BitmapUtils.LoadPic(frontPath, rightImge);

							} else {
								String data = map.getString("msg");
								showShort(HealthActivity.this, data);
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

	/**
	 * Only type "1" reacts to authStatus: "W" (pending) disables the code, the image and a grey
	 * submit button, "F" shows the msg view, and "S" hides submit. Any other type keeps the red,
	 * enabled button.
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.txt_title);
		title.setText(R.string.health);
		rightName = (TextView) findViewById(R.id.health_right_name);
		idNumber = (EditText) findViewById(R.id.health_id_number);
		rightImge = (ImageView) findViewById(R.id.health_right_img);
		submit = (Button) findViewById(R.id.health_auto_submit);
		submit.setBackgroundResource(R.drawable.btn_red_check);
		submit.setText("提交认证");
		msg = (TextView) findViewById(R.id.msg);
		back = (RelativeLayout) findViewById(R.id.img_back);
		Log.d("ee", getIntent().getStringExtra("authStatus"));
		if (getIntent().getStringExtra("type").equals("1")) {
			if (getIntent().getStringExtra("authStatus").equals("W")) {
				submit.setEnabled(false);
				submit.setBackgroundResource(R.drawable.btn_gray_check);
				submit.setText("待认证");
				idNumber.setEnabled(false);
				rightImge.setEnabled(false);
			}
			if (getIntent().getStringExtra("authStatus").equals("F")) {
				msg.setVisibility(View.VISIBLE);
			}
			if (getIntent().getStringExtra("authStatus").equals("S")) {
				submit.setVisibility(View.GONE);
			}
		}
	}

	private void initEvent() {
		rightImge.setOnClickListener(this);
		submit.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.health_right_img:

			menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
			menuWindow.showAtLocation(findViewById(R.id.uploadPictureLayout),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;

		case R.id.health_auto_submit:
			String health = idNumber.getText().toString().trim();
			// A submission needs a non-empty trimmed code and one image source: either the path
			// cached by checkHealth or a cropped file.
			if (health.equals("") || (sp.getString("health_path", null) == null && file == null)) {
				showShort(this, "输入内容不能为空");
			} else {
				submitHealthInfo(health);
			}
			break;

		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}

	}

	// 提交认证信息
	private void submitHealthInfo(String health) {
		// Posts the code with one image as "file0". The success flow depends on the "type" extra.
		String url = "http://www.service.example/tech/VEGETABLE/health/save";
		RequestParams params = new RequestParams();

		params.put("webName", sp.getString("username", null));// 用户名
		params.put("token", sp.getString("token", null));// token
		params.put("certCode", health);

		try {
			// No new photo: the bitmap at health_path is fetched and rewritten to image_file.png
			// in internal storage. A FileNotFoundException is printed and the request is still
			// posted without file0.
			if (file == null) {
				params.put("file0",
						BitmapUtils.bitmapToFile(BitmapUtils.returnBitMap(sp.getString("health_path", null)),
								this.getFilesDir() + "/" + "image_file" + ".png"));
			} else {
				params.put("file0", file);
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		RequstClient.post(url, params, new LoadResponseLoginouthandler(getParent(), new LoadDatahandler(this) {
			public void onStart() {
				super.onStart();
			};

			public void onSuccess(String content) {
				super.onSuccess(content);
				android.util.Log.d("AppLog", content);
				try {
					JSONObject map = new JSONObject(content);
					boolean result = map.getBoolean("success");
					String msg = map.getString("msg");
					if (result) {
						showShort(HealthActivity.this, msg);
						// IdentificActivity opens this screen with type "0", so after that flow
						// the user goes on to ServiceAddressActivity with temp "1". In every other
						// case the screen just closes.
						if (getIntent().getStringExtra("type").equals("0")) {
							Intent intent = new Intent(HealthActivity.this, ServiceAddressActivity.class);
							intent.putExtra("temp", "1");
							startActivity(intent);
							finish();
						} else {
							finish();
						}

					} else {
						showShort(HealthActivity.this, msg);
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
			// The popup is dismissed first, whichever button was pressed, so it is gone before the
			// picker or camera opens.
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
			// The full-size photo goes to temp_photo.jpg at the storage root. Without mounted
			// storage no EXTRA_OUTPUT is set, but the camera is still launched.
			tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
			Uri fileUri = Uri.fromFile(tempFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		}
		startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
	}

	// 系统裁剪方法
	private void crop(Uri uri) {
		// Square 1:1 crop scaled to 350x350. With return-data false, the result goes to
		// crop_temp_photo.jpg instead of an extra, so the crop result branch reads it through
		// imageUri.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 350);
		intent.putExtra("outputY", 350);
		intent.putExtra("scale", true);
		// 裁剪结果另存一个文件，不覆盖原图
		imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "crop_" + PHOTO_FILE_NAME));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	private boolean hasSdcard() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}

	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The gallery branch does not check resultCode; a cancelled pick arrives with null data
		// and returns early.
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			if (data == null) {
				return;
			}
			if (data != null) {
				// 得到图片的全路径
				imageUri = data.getData();

				crop(imageUri);
			}

		} else if (requestCode == PHOTO_REQUEST_CAREMA && resultCode == RESULT_OK) {
			if (hasSdcard()) {

				Log.d("rr", tempFile.toString() + "........");
				imageUri = Uri.fromFile(tempFile);

				crop(imageUri);
			} else {
				Toast.makeText(HealthActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == PHOTO_REQUEST_CUT) {
			// data must be non-null here even though return-data is false; the bitmap itself is
			// read back from the crop file in imageUri.
			if (data != null) {
				Log.d("rr", "CROP_BIG_PICTURE: data = " + data);
				if (imageUri != null) {
					Bitmap photo = decodeUriAsBitmap(imageUri);
					// Overwrites img.png on every crop, so only the latest picture is kept for
					// submit.
					file = BitmapUtils.bitmapToFile(photo, this.getFilesDir() + "/img.png");
					// Example: a 350x350 ARGB_8888 bitmap has rowBytes 1400, so 350*1400/1024 =
					// 478 is logged as the size.
					Log.d("rr", photo.getHeight() * photo.getWidth() / 1024 + "........"
							+ photo.getHeight() * photo.getRowBytes() + "   宽：" + photo.getHeight());
					Log.d("ee", "图片大小：" + photo.getHeight() * photo.getRowBytes() / 1024);
					rightImge.setImageBitmap(photo);

				}

			}
			try {
				// The temporary camera photo is removed after any crop result, even when the
				// source was the gallery.
				tempFile.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Decodes through the content resolver so file and content URIs both work. Returns null on an
	 * IOException, or when decodeStream cannot read the data.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}
}
