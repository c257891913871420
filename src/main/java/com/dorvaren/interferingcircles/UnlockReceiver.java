/*
 * Keeps a single receiver instance registered for user-present, screen-on and screen-off
 * broadcasts, whose onReceive does nothing. Both methods synchronize on the class.
 */
package com.dorvaren.interferingcircles;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class UnlockReceiver extends BroadcastReceiver {

	private static UnlockReceiver m_Receiver = null;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
	
	public static synchronized void Register(Context ctx) {

        // Register does nothing while a receiver exists, so repeated calls never register twice.
        if (m_Receiver == null) {

            m_Receiver = new UnlockReceiver();
            IntentFilter filter1 = new IntentFilter(Intent.ACTION_USER_PRESENT);
            ctx.registerReceiver(m_Receiver, filter1);

            IntentFilter filter2 = new IntentFilter(Intent.ACTION_SCREEN_ON);
            ctx.registerReceiver(m_Receiver, filter2);

            IntentFilter filter3 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            ctx.registerReceiver(m_Receiver, filter3);
        }
	}

	public static synchronized void Unregister(Context ctx) {

        if (m_Receiver != null) {
            ctx.unregisterReceiver(m_Receiver);
            // Clearing the field lets a later Register create and register a new receiver.
            m_Receiver = null;
        }
    }

}
