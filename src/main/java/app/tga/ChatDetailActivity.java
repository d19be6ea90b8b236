/*
 * Shows one chat contact's picture, name and e-mail, found in the local database by the CHAT_ID
 * extra. It offers call, e-mail and message actions through three rows that share the activity's
 * onClick. Each action hands off to another app by intent. If the contact can't be found, the
 * activity finishes at once.
 */
package app.tga;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.velvobex.model.ChatInfo;
import com.telvirix.activerecords.ActiveRecordException;
import com.telvirix.common.Utils;
import com.telvirix.urlimageview.UrlImageViewHelper;

public class ChatDetailActivity extends BaseActivity implements View.OnClickListener {
	
	RelativeLayout rlEmail,rlMessage,rlCall;
	TextView txtName,txtPhoneNumber,txtMessage,txtEmail;
	ImageView imgChatImage;
	
	/**
	 * Stays 0 when the intent has no extras, and 0 is then the id that gets looked up.
	 */
	int id = 0;
	
	ChatInfo info = null;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        
        setContentView(R.layout.chat_detail);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	id=extras.getInt("CHAT_ID");
        }
        try {
			// Reads the record through the application's shared connection; a lookup error is
			// shown as a toast, leaving info null.
			info = VelvoBexApplication.Connection().findByID(ChatInfo.class, id);
		} catch (ActiveRecordException e) {
			
			e.printStackTrace();
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		}
        // Without the contact there is nothing to show.
        if(info == null){
        	finish();
        	return;
        }
        if(info.Name!=null && info.Name.length()>0){
        	action.setTitle(info.Name);
        }
        action.setHomeButtonEnabled(true);
        action.setDisplayHomeAsUpEnabled(true);
        
        imgChatImage = (ImageView)findViewById(R.id.imgChatPic);
        txtName = (TextView)findViewById(R.id.txtName);
        txtPhoneNumber = (TextView)findViewById(R.id.txtPhoneNumber);
        txtEmail = (TextView)findViewById(R.id.txtEmail);
        txtMessage = (TextView)findViewById(R.id.txtMessage);
        
        rlCall = (RelativeLayout)findViewById(R.id.rlphone);
        rlEmail = (RelativeLayout)findViewById(R.id.rlemail);
        rlMessage = (RelativeLayout)findViewById(R.id.rlMessage);
        
        rlCall.setOnClickListener(this);
        rlEmail.setOnClickListener(this);
        rlMessage.setOnClickListener(this);
        
        // Only null is checked here, so an empty URL still goes to the image helper, unlike in the
        // chat list rows.
        if(info.ImageUrl!=null){
        	UrlImageViewHelper.setUrlDrawable(imgChatImage, info.ImageUrl,
				getResources().getDrawable(R.drawable.profile_placeholder), Integer.MAX_VALUE,null);
        }
        // The name, call, e-mail and message texts are filled in only when the contact has a name.
        if(info.Name!=null && info.Name.length()>0){
        	txtName.setText(info.Name);
        	txtPhoneNumber.setText("Call To : "+info.Name);
        	txtEmail.setText("Email : "+info.Email_Id);
        	txtMessage.setText("Message To : "+info.Name);
        	
        }
        
        
        Utils.StartTracker(this);
	}
	
	 @Override
	  protected void onStop()
	  {
	    super.onStop();
	    Utils.StopTracker(this);
	  }
	
	@Override
	public void onClick(View v) {
			
		// Tells the three rows registered in onCreate apart by object identity.
		if(v == rlCall)
		{
			if(info.Phone_number.length()>0)
			{
				try{
					// ACTION_CALL places the call directly. If no app handles it, the exception is
					// swallowed and nothing happens.
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse("tel:" + info.Phone_number));
					startActivity(callIntent);
				}catch(ActivityNotFoundException activityException)
				{
					
				}
			}
			else{
				Toast.makeText(getApplicationContext(), "Number is not available", Toast.LENGTH_LONG).show();
			}
		} else if(v == rlEmail)
		{
			if(info.Email_Id.length()>0)
			{
				String[] email = {info.Email_Id};
				sendemail(email);
			}
			else{
				Toast.makeText(getApplicationContext(), "Email id is not available", Toast.LENGTH_LONG).show();
			}
			
		} else if(v == rlMessage){
			
			if(info.Phone_number.length()>0)
			{
				sendmessage();
			}
			else{
				Toast.makeText(getApplicationContext(), "Number is not available", Toast.LENGTH_LONG).show();
			}
			
		}
		
	}
	
	public void sendmessage(){
		
		// The mms-sms type with an address extra opens a messaging app addressed to the number,
		// with an empty body. If no app handles it, nothing happens.
		Intent smsIntent = new Intent(Intent.ACTION_VIEW);
		smsIntent.setType("vnd.android-dir/mms-sms");
		smsIntent.putExtra("address", info.Phone_number);
		smsIntent.putExtra("sms_body","");
		try{
			startActivity(smsIntent);
		}catch(ActivityNotFoundException activityException)
		{
			
		}
	}
	
	public void sendemail(String[] email){
		Log.i(getClass().getSimpleName(), "send  task - start");
		  final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		  // EXTRA_EMAIL takes an array of recipients, here the single address. createChooser lets
		  // the user pick the mail app.
		  emailIntent.setType("vnd.android.cursor.dir/email");

		  emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, email);
		  emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
		  emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
		        "");

		  startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean _return = false;    
	    switch (item.getItemId()) {	    		    
	    // The action bar's home button simply closes this screen.
	    case android.R.id.home:	    	
	        finish();
	        _return = true;
	        break;
	    default:
	        _return = super.onOptionsItemSelected(item);
	        break;
	    }
	   
	    return _return;
	}

}
