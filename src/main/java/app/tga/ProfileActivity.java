/*
 * Lets the user view and edit their profile, including a picture from the gallery or the camera.
 * onCreate binds the views, shows progress and asks ProfileInfo.LoadProfile to load, with this
 * activity as the delegate. ModelLoaded or ModelLoadFailedWithError hides the progress, and
 * ModelLoaded fills the fields through LoadValues. Tapping the picture opens a two-item chooser
 * whose result comes back through onActivityResult, which keeps the new picture as Base64 in
 * profile_pic. Pressing save copies the fields and any new picture onto ProfileInfo.getProfile()
 * and calls saveProfile, whose delegate hides the progress and reports the outcome in a toast.
 */
package app.tga;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.velvobex.model.ModelDelegates;
import com.velvobex.model.ProfileInfo;
import com.velvobex.model.UserInfo;
import com.telvirix.common.Utils;
import com.telvirix.urlimageview.UrlImageViewHelper;

import java.io.FileNotFoundException;

/**
 * Serves as its own load delegate and as the click listener of btnSave only; the picture has its
 * own anonymous listener, so onClick just checks for btnSave.
 */
public class ProfileActivity extends BaseActivity implements ModelDelegates.LoadModelDelegate<ProfileInfo>,
		View.OnClickListener {
	ImageView imgProfile;
	EditText edtName, edtEmail, edtPhone, edtSchool, edtFacebookId, edtGender, edtAddress, edtMessage, edtZipcode;
	Button btnSave;
	/**
	 * Request codes that let onActivityResult tell a gallery pick from a camera capture.
	 */
	private static final int SELECT_PICTURE = 1;
	private static final int CAMERA_PIC_REQUEST = 2;
	/**
	 * Base64 text of a picture picked in this session. It stays empty when none was picked, and
	 * then the stored profile_base is kept on save.
	 */
	String profile_pic = "";
	/**
	 * Chooser labels; SelectProfilePic treats index 0 as the gallery and index 1 as the camera, so
	 * this order must match.
	 */
	final CharSequence[] items = { "Existing Image", "Captured Image" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile);
		action.setTitle("Profile");
		action.setHomeButtonEnabled(true);
		action.setDisplayHomeAsUpEnabled(true);
		// Keeps the soft keyboard closed when the screen opens, although it holds several edit
		// fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		imgProfile = (ImageView) findViewById(R.id.imgProfile);
		btnSave = (Button) findViewById(R.id.btnProfileSave);

		edtName = (EditText) findViewById(R.id.edtName);
		edtEmail = (EditText) findViewById(R.id.edtEmail);
		edtPhone = (EditText) findViewById(R.id.edtPhone);
		edtSchool = (EditText) findViewById(R.id.edtSchool);
		edtFacebookId = (EditText) findViewById(R.id.edtFBID);

		btnSave.setOnClickListener(this);

		ProfileInfo info = new ProfileInfo();
		try {
			showProgress();
			// An exception here is only printed; the progress shown just before is hidden by the
			// delegate callbacks.
			info.LoadProfile(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		imgProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectProfilePic();
			}
		});

		Utils.StartTracker(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Utils.StopTracker(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SELECT_PICTURE:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Uri selectedImage = data.getData();
					Bitmap selected_bitmap = null;
					try {
						// A FileNotFoundException leaves selected_bitmap null, so the picture and
						// profile_pic stay as they were.
						selected_bitmap = Utils.decodeUri(this, selectedImage, 300);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}

					if (selected_bitmap != null) {
						profile_pic = Utils.toBase64(selected_bitmap);
						imgProfile.setImageBitmap(selected_bitmap);
					}
				}
			}
			break;

		case CAMERA_PIC_REQUEST:
			if (requestCode == CAMERA_PIC_REQUEST) {
				if (resultCode == RESULT_OK) {
					if (data != null) {
						// The capture intent names no output target, so the camera app returns its
						// picture as a Bitmap in the "data" extra.
						Bitmap selected_bitmap = (Bitmap) data.getParcelableExtra("data");
						if (selected_bitmap != null) {
							profile_pic = Utils.toBase64(selected_bitmap);
							imgProfile.setImageBitmap(selected_bitmap);
						}
					}
				}
			}
			break;

		default:
			break;
		}
	}

	public void SelectProfilePic() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					Intent picIntent = new Intent();
					picIntent.setType("image/*");
					picIntent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(Intent.createChooser(picIntent, "Select Picture"), SELECT_PICTURE);
				} else if (item == 1) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, CAMERA_PIC_REQUEST);
				}
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void ModelLoaded(ProfileInfo obj) {
		hideProgress();
		LoadValues(obj);
	}

	@Override
	public void ModelLoadFailedWithError(String error) {
		hideProgress();
	}

	public void LoadValues(ProfileInfo info) {
		if (info != null) {
			// imgurl takes precedence over the stored Base64 picture; when neither is set, the
			// image view keeps whatever the layout gave it.
			if (info.imgurl != null && info.imgurl.length() > 0) {
				UrlImageViewHelper.setUrlDrawable(imgProfile, info.imgurl,
						getResources().getDrawable(R.drawable.profile_placeholder), Integer.MAX_VALUE, null);
			} else if (info.profile_base != null && info.profile_base.length() > 0) {
				Bitmap bit = Utils.fromBase64(info.profile_base, this);
				if (bit != null) {
					imgProfile.setImageBitmap(bit);
				}
			}

			edtName.setText(info.name);
			edtEmail.setText(info.emailid);
			edtPhone.setText(info.phone_number);
			edtSchool.setText(info.school_id);

			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int width = displaymetrics.widthPixels;
			ViewGroup.LayoutParams params = imgProfile.getLayoutParams();
			// Makes the picture a square sized from the screen width; on a 1080 px wide screen,
			// 1080 / 2.3 = 469.56, cast to 469 px on each side.
			params.width = (int) (width / 2.3);
			params.height = (int) (width / 2.3);
			imgProfile.setLayoutParams(params);

			// The Facebook id is shown from the current UserInfo, while save writes the field back
			// into the profile's m_fb_id.
			UserInfo user = UserInfo.getUser();
			if (user != null) {
				edtFacebookId.setText(user.FacebookId);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnSave) {
			showProgress();
			// The edits go onto the profile object returned by ProfileInfo.getProfile(). When that
			// returns null, nothing is copied or saved, and the user is told so.
			ProfileInfo profile = ProfileInfo.getProfile();
			if (profile != null) {
				profile.name = edtName.getText().toString();
				profile.emailid = edtEmail.getText().toString();
				profile.phone_number = edtPhone.getText().toString();
				profile.school_id = edtSchool.getText().toString();
				profile.m_fb_id = edtFacebookId.getText().toString();
				// Restores the Base64 text before storing it: spaces become '+' and newlines are
				// dropped, so "ab c", a newline and "d" become "ab+cd". An empty profile_pic
				// leaves profile_base untouched.
				if (profile_pic.contains(" "))
					profile_pic = profile_pic.replace(" ", "+");
				if(profile_pic.contains("\n"))
					profile_pic = profile_pic.replace("\n", "");
				if (profile_pic.length() > 0)
					profile.profile_base = profile_pic;

				profile.saveProfile(new ModelDelegates.SaveDataDelegate<ProfileInfo>() {

					@Override
					public void DataSavedSuccessfully(ProfileInfo obj) {
						hideProgress();
						// The success toast appears only when a saved object comes back; the
						// progress is hidden either way.
						if (obj != null) {
							Toast.makeText(ProfileActivity.this, "Profile saved sucessfully...", Toast.LENGTH_LONG)
									.show();
						}
					}

					@Override
					public void DataSavedFailedWithError(String error) {
						hideProgress();
						Toast.makeText(ProfileActivity.this, "Could not save profile. \n " + error, Toast.LENGTH_LONG)
								.show();
					}
				});

			} else {
				hideProgress();
				Toast.makeText(ProfileActivity.this, "Could not save profile.", Toast.LENGTH_LONG).show();
			}
		}
	}
}
