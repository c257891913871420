/*
 * Builds a launcher screen with an HTML about text, a grid of related apps without this package,
 * and three buttons. The buttons open the live wallpaper chooser, an optional settings activity,
 * and a donation dialog. Tapping a grid item starts that app when it is installed, or opens its
 * store page. The static apps array is shared by the adapter and the click handler.
 */
package com.dorvaren.splashscreen;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class SplashScreenActivity extends Activity implements AdapterView.OnItemClickListener  {
    private static final String TAG        = "DorvaRen.SplashScreen";
    
    /**
     * One grid entry: an icon resource, a label, and the package used both to launch the app and
     * for its store page.
     */
    private static class AppInfo {
    	public AppInfo(int newIcon, String newDesc, String newPackage) {
    		iconResID = newIcon;
    		desc = newDesc;
    		packageName = newPackage;
    	}
    	public int 		iconResID;
    	public String	desc;
    	public String 	packageName;
    }
    
    /**
     * Static, and read by index at each adapter call and each click. It stays null until onCreate
     * builds it, and getCount would throw if asked before then.
     */
    public static AppInfo apps[] = null;
    
    /**
     * Only positions matter, because onItemClick indexes apps directly. That is why getItem
     * returns null and every id is 0.
     */
    private class GridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return apps.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	        View v = convertView;
	        // A recycled convertView is reused, and a layout is inflated only when none is
	        // supplied.
	        if (v == null) {
	            LayoutInflater vi = (LayoutInflater) SplashScreenActivity.this.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = vi.inflate(R.layout.app_grid_item, null);
	        }
	        ImageView iv = (ImageView) v.findViewById(android.R.id.icon);
	        iv.setImageResource(SplashScreenActivity.apps[position].iconResID);
	        TextView tv = (TextView) v.findViewById(android.R.id.text1);
	        tv.setText(SplashScreenActivity.apps[position].desc);
	        
			return v;
		}
    	
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.launcher);
        
        apps = new AppInfo[] {
        	new AppInfo(R.drawable.brinstar_icon, "Space Pirate Lair", "com.dorvaren.brinstar"),
        	new AppInfo(R.drawable.gate_icon, "Gate of Time", "com.dorvaren.gateoftime"),
        	new AppInfo(R.drawable.flame_icon, "Flames", "com.dorvaren.flamepaper"),
        	new AppInfo(R.drawable.circles_icon, "Interfering Circles", "com.dorvaren.interferingcircles"),
        	new AppInfo(R.drawable.twilight_icon, "Twilight Mirror", "com.dorvaren.twilightmirror")
        };

        TextView about = (TextView) findViewById(android.R.id.text1);
        about.setText(Html.fromHtml(this.getBaseContext().getResources().getString(R.string.about)));
        about.setMovementMethod(LinkMovementMethod.getInstance());

        final Button b1 = (Button) findViewById(android.R.id.button1);
        final GridView gv = (GridView) findViewById(android.R.id.list);
        // The adapter reads the apps field at each call, so after the array is swapped below, the
        // grid shows only the filtered entries. Example: run inside
        // com.dorvaren.interferingcircles, four apps remain.
        gv.setAdapter(new GridAdapter());
        gv.setOnItemClickListener(this);

        ArrayList<AppInfo> tmp = new ArrayList<AppInfo>();
        for (AppInfo app : apps) {
        	Log.d(TAG, String.format("%s - %s", app.packageName, getPackageName()));
        	// Drops this app's own package from the grid.
        	if (!app.packageName.equals(getPackageName())) {
        		tmp.add(app);
        	}
        }
        apps = new AppInfo[tmp.size()];
        tmp.toArray(apps);
        
        b1.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
				startActivity(intent);
				// The toast explains how to choose the wallpaper, with the app name filled in.
				// finish then closes this screen behind the chooser.
				Toast toast = Toast.makeText(SplashScreenActivity.this, SplashScreenActivity.this.getString(R.string.toast_help, SplashScreenActivity.this.getString(R.string.name)), Toast.LENGTH_LONG);
				toast.show();
				finish();
			}
        });
        
        final Button b2 = (Button) findViewById(android.R.id.button2);
        PackageManager pm = getPackageManager();
        Log.i("SplashScreen", "initializing " + getPackageName());
        // Reads this app's own APK only to log its activity names.
        PackageInfo info = pm.getPackageArchiveInfo(getPackageCodePath(),PackageManager.GET_ACTIVITIES);
        if ( (info != null ) && (info.activities != null) ) {
        	for (ActivityInfo i : info.activities) {
        		Log.i("SplashScreen", i.name);
        	}
        }
        
        // An empty settings_activity resource hides the button. Otherwise it names a class in this
        // package, and the intent's component selects that activity.
        if (getString(R.string.settings_activity).equals("")) {
        	b2.setVisibility(View.GONE);
        } else {
        	b2.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					Intent settings = new Intent("ACTION_MAIN");
					ComponentName cn = new ComponentName(getPackageName(), getString(R.string.settings_activity));
					settings.setComponent(cn);
					startActivity(settings);
					finish();
				}
        	});
        }
        
        Button b3 = (Button) findViewById(android.R.id.button3);
    	b3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// onCreateDialog ignores the id. A dialog shown with showDialog is kept by the
				// activity, so the DonateDialog is created once and reused.
				showDialog(-1);
			}
    	});
    	
    }	
    
	protected Dialog onCreateDialog(int id) {
		return new DonateDialog(this);
	}
	
	private boolean isCallable(Intent intent) {
	    // True when some activity resolves the intent, which prevents startActivity from failing
	    // with no handler.
	    List<ResolveInfo> list = getBaseContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	    return list.size() > 0;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
		// Launches the installed app when its launch intent resolves. Otherwise it appends the
		// package name to the store's details URI.
		Intent launchIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(apps[position].packageName);
		if ((launchIntent != null) && isCallable(launchIntent)) {
			getBaseContext().startActivity(launchIntent);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + apps[position].packageName));
			// NEW_TASK is needed because the start goes through the base context and not an
			// activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (this.isCallable(intent)) {
				getBaseContext().startActivity(intent);
			} else {
				Toast.makeText(getBaseContext(), "Google Play is not installed", Toast.LENGTH_LONG).show();
			}
		}
		
	}
	
}
