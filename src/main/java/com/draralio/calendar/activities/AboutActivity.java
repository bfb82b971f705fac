/*
 * Shows the about screen with its title, and turns a tap on the address label into an email draft.
 */
package com.draralio.calendar.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.draralio.calendar.R;
import com.umeng.analytics.MobclickAgent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.about)
public class AboutActivity extends WithTitleActivity {

	@Click(R.id.about_send_mail)
	protected void sendMail(View v) {
		// The clicked view is the address label, so its displayed text becomes the recipient;
		// ACTION_SENDTO with a mailto URI targets email apps.
		TextView tv = (TextView) v;
		String email = tv.getText().toString();
		Intent data= new Intent(Intent.ACTION_SENDTO);  
		data.setData(Uri.parse("mailto:" + email));  
		data.putExtra(Intent.EXTRA_SUBJECT, "");
		data.putExtra(Intent.EXTRA_TEXT, "");
		startActivity(data);
		MobclickAgent.onEvent(this, "calendar_email");
	}
	
	@AfterViews
	public void afterViews() {
		setTitle(R.string.about_title);
	}
}
