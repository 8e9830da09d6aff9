/*
 * Terminates the whole app process with System.exit(0) on any broadcast received while NetworkUtil
 * reports the connectivity status as "not".
 */
package kr.co.dralevia.jj;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 네트워크 연결이 끊겼을 때 수신
 *
 */
public class NetworkChangeReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(final Context context, final Intent intent) {
		if(NetworkUtil.getConnectivityStatusString(context).equals("not")){
			System.exit(0); // 프로세스 종료
		}
	}
}
