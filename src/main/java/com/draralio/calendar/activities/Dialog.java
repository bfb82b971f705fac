/*
 * Shows a question screen and reports the button tapped. openDialog parks the callback in a static
 * field and starts the activity with four string ids. onCreate takes the callback into its own
 * field, clears the static one and sets the texts, and onClick reports the answer and closes.
 */
package com.draralio.calendar.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.draralio.calendar.R;

/**
 * A yes/no question shown as its own activity over the caller; the answer goes to a DialogResult
 * (0 = yes, 1 = no) before the caller resumes.
 */
public class Dialog extends Activity implements View.OnClickListener {
	/** Hears the answer. */
	public interface DialogResult {
		void result(int id);
	}

	private static DialogResult pending;
	private DialogResult callback;

	public static void openDialog(Activity activity, int title, int content, int yes, int no, DialogResult result) {
		pending = result;
		// Order matters: title, content, yes, no, matching the ids in onCreate.
		activity.startActivity(new Intent(activity, Dialog.class).putExtra("Texts", new int[] { title, content, yes, no }));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog);
		callback = pending;
		// Cleared once taken, so a recreated Dialog finds null and closes without reporting.
		pending = null;
		int[] texts = getIntent().getIntArrayExtra("Texts");
		int[] ids = { R.id.dialog_title, R.id.dialog_content, R.id.dialog_btn_yes, R.id.dialog_btn_no };
		for (int i = 0; i < ids.length; i++) {
			TextView v = (TextView) findViewById(ids[i]);
			v.setText(texts[i]);
			// Only the two buttons, entries 2 and 3, take clicks.
			if (i > 1) v.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (callback != null) callback.result(v.getId() == R.id.dialog_btn_yes ? 0 : 1);
		finish();
	}
}
