/*
 * Shows a full-screen dialog with an HTML donation message whose links can be clicked. Its button
 * opens the TipJar activity from the dialog's owner activity. The later launcher and store lookup
 * in onClick is guarded by isCallable, which checks that some activity can handle an intent.
 */
package com.dorvaren.splashscreen;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvaren.tipjar.TipJar;

import java.util.List;

public class DonateDialog extends Dialog implements android.view.View.OnClickListener {
	 private static final String TAG        = "DonateDialog";
	 TextView m_HelpText = null;

	public DonateDialog(Context context) {
		super(context);
		// The full-screen flag is set here and set again in onCreate after the content view is in
		// place.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	/** Called when the dialog is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.donate_dialog);
        setTitle(R.string.welcome);
        m_HelpText = (TextView) findViewById(R.id.help);
        // fromHtml turns the markup in the string resource into styled text. The
        // LinkMovementMethod on the next line makes its links respond to taps.
        m_HelpText.setText(Html.fromHtml(this.getContext().getResources().getString(R.string.donate)));
        m_HelpText.setMovementMethod(LinkMovementMethod.getInstance());
        
        Button button = (Button) findViewById(R.id.tipbutton);
    	button.setOnClickListener(this);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }


	@Override
	public void onClick(View v) {
		// Needs a non-null owner activity, so this dialog must be attached to an activity.
		getOwnerActivity().startActivity(new Intent(getOwnerActivity(), TipJar.class));
		// The in-app tip jar is always used; the launch/market fallback below is never reached.
		if (this != null) return;

		Intent tipJar = this.getContext().getPackageManager().getLaunchIntentForPackage("com.dorvaren.tipjar");
		if ((tipJar != null) && isCallable(tipJar)) {
			Log.d(TAG, "launching tip jar");
			this.getContext().startActivity(tipJar);
		} else {
			Log.d(TAG, "Checking for marketplace");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=com.dorvaren.tipjar"));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (this.isCallable(intent)) {
				this.getContext().startActivity(intent);
			} else {
				Toast.makeText(this.getContext(), "Google Play is not installed", Toast.LENGTH_LONG);
			}
		}
			
	}

	/**
	 * True when at least one activity resolves the intent with MATCH_DEFAULT_ONLY, so
	 * startActivity has a handler.
	 */
	private boolean isCallable(Intent intent) {
	    List<ResolveInfo> list = this.getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	    return list.size() > 0;
	}

}
