/*
 * Configuration screen for one home-screen widget instance, with every stored setting keyed by
 * that widget's id. It prefills login and password when the widget's remember flag is "1".
 * Connecting starts GetCookies, and its cookiesCallback then starts GetUserInfo. Its
 * userDataCallback fills in nick, city and photo and enables OK. pressOk stores the credentials
 * and flags, refreshes the widget and returns RESULT_OK.
 */
package ru.meltaria.nicyinformer;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFlat;
import com.gc.materialdesign.views.CheckBox;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

import ru.meltaria.nicyinformer.AppSettings.DoPreferences;
import ru.meltaria.nicyinformer.AppSettings.MyPatternActivity;
import ru.meltaria.nicyinformer.Connects.GetCookies;
import ru.meltaria.nicyinformer.Connects.GetUserInfo;
import ru.meltaria.nicyinformer.Interface.GetCookiesInterface;
import ru.meltaria.nicyinformer.Interface.GetUserDataInterface;
import ru.meltaria.nicyinformer.util.SaveBitmap;
import ru.meltaria.nicyinformer.util.TypeFaceUtil;

/**
 * Implements both callback interfaces so the GetCookies and GetUserInfo tasks can report back to
 * this screen.
 */
public class ConfigActivity extends Activity implements 
GetCookiesInterface, GetUserDataInterface{
	/**
	 * Stays INVALID_APPWIDGET_ID when the launching intent carries no widget id extra.
	 */
	int widgetID = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * The same intent, holding the widget id, is returned both for the default cancel and for OK.
	 */
	Intent resultValue;
	ButtonFlat btnOk, btnCancel;
	EditText etLogin, etPassword;
	CheckBox chbRemember;
	TextView txtError, txtNick, txtCity;
	ImageView photo;
	DoPreferences doPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		TypeFaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Roboto-Condensed.ttf");
		super.onCreate(savedInstanceState);
		doPref = new DoPreferences(this);
		if (!ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		Bundle extras = getIntent().getExtras();
		if (extras != null)
			widgetID = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		// и проверяем его корректность
		if (widgetID == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}
		// формируем intent ответа
		resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
		// отрицательный ответ
		setResult(RESULT_CANCELED, resultValue);
		setContentView(R.layout.config);
		this.etLogin = (EditText) findViewById(R.id.etLogin);
		etPassword = (EditText) findViewById(R.id.etPassword);
		chbRemember = (CheckBox) findViewById(R.id.configCheckBox1);
		// Example: for widget 5, if remember_5 is "1", the field gets user_login_5; otherwise it
		// is left empty.
		etLogin.setText(doPref.loadData("remember_" + widgetID, "0").equals("1")
				? doPref.loadData("user_login_" + widgetID, "") : "");
		etPassword.setText(doPref.loadData("remember_" + widgetID, "0").equals("1")
				? doPref.loadData("user_password_" + widgetID, "") : "");
		chbRemember.setChecked(doPref.loadData("remember_" + widgetID, "0").equals("1"));
		btnOk = (ButtonFlat) findViewById(R.id.configButtonOk);
		// OK stays disabled until a userDataCallback arrives or the photo finishes loading.
		btnOk.setEnabled(false);
		txtError = (TextView) findViewById(R.id.txtError);
		txtError.setVisibility(View.GONE);
		photo = (ImageView)findViewById(R.id.configImageViewPhoto);
		txtNick = (TextView)findViewById(R.id.configTextViewNick);
		txtCity = (TextView)findViewById(R.id.configTextViewCity);
	}

	/**
	 * Hides the keyboard, then requests cookies with whatever the two fields currently hold.
	 */
	public void tryConnect(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		new GetCookies(this, widgetID, etLogin.getText().toString(), 
				etPassword.getText().toString())
		.execute();
	}

	/**
	 * Saves the credentials, the "OK" validity mark and the remember flag, all with the widget id
	 * appended to the key.
	 */
	public void pressOk(View view) {
		doPref.saveData("user_login_" + widgetID, etLogin.getText().toString());
		doPref.saveData("user_password_" + widgetID, etPassword.getText().toString());
			doPref.saveData("valid_widget_" + widgetID, "OK");
		doPref.saveData("remember_" + widgetID, chbRemember.isCheck() ? "1" : "0");
		// pin_code_ has no widget suffix, so it is shared by all widgets; the pattern screen opens
		// only while it is empty.
		if(doPref.loadData("pin_code_", "").equals("")){
			startActivity(new Intent(this, MyPatternActivity.class));
		}
		WidgetProvider.updateWidget(this, AppWidgetManager.getInstance(this),
				widgetID);
		setResult(RESULT_OK, resultValue);
		finish();

	}

	public void pressCancel(View view) {
		finish();
	}

	/**
	 * Inner class so it can reach the outer widgetID, photo and btnOk.
	 */
	class PhotoLoadingListener extends SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// Writes the downloaded photo to external storage under this widget's id.
			new SaveBitmap().toSDCard(widgetID, loadedImage);
			photo.setImageBitmap(loadedImage);
			btnOk.setEnabled(true);
		}

	}

	@Override
	public void cookiesCallback(int cookiesCount) {
		Log.w("nicyinfolog", "cookiesCallback "+cookiesCount);
		// показываем ошибку, если куки не получены
		txtError.setVisibility(cookiesCount > 0 ? View.GONE : View.VISIBLE);
	    if(cookiesCount > 0){
	    	//если куки есть, значит можно искать данные
	    	new GetUserInfo(this, widgetID).execute();
	    }
		
	}

	@Override
	public void userDataCallback(String name, String city) {
		Log.w("nicyinfolog", "userDataCallback");
		txtNick.setText(name);
		txtCity.setText(city);
		String sdcard =  Environment.getExternalStorageDirectory().toString();
		String myDirPath = sdcard + "/nicy_saved_images";
		File myDir = new File(myDirPath);
		// Example: widget 7 gives <external storage>/nicy_saved_images/UserImage_7.jpg.
		String imagePath =  myDir + "/"
			+ "UserImage_" + widgetID
			+ ".jpg";
		File bitmapFile = new File(imagePath);
		String photoLink = doPref.loadData("user_photo_link_" + widgetID, "");
		// A saved file is used first; the stored link is downloaded only when no file exists; with
		// neither, the photo stays unchanged.
		if (bitmapFile.exists()) {
			Log.d("nicyinfolog", "File EXISTS");
			Bitmap myBitmap = BitmapFactory.decodeFile(bitmapFile.getAbsolutePath());
			photo.setImageBitmap(myBitmap);
		} else if (!photoLink.equals("")) {
			ImageLoader.getInstance().loadImage(photoLink, new PhotoLoadingListener());
		}

		// Enabled at once without waiting for the photo download.
		btnOk.setEnabled(true);
	}

}
