// Stand-in for the ad SDK's exit dialog: a plain confirmation that asks whether to quit.
package mobi.shoumeng.sdk.ad.exitad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class ExitDialog {
	public interface ConfirmExitListener {
		void onConfirmExit();
	}

	public static void show(Activity activity, final ConfirmExitListener listener) {
		new AlertDialog.Builder(activity)
				.setMessage("确定要退出游戏吗？")
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onConfirmExit();
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
