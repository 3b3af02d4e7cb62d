/*
 * Keeps an ad-free flag as a boolean in shared preferences under NO_AD_KEY and checks it against
 * the remote service. inputRedeemCode shows a dialog whose OK button passes the trimmed text to
 * validateRedeemCode. That method checks the code in an AsyncTask, then either sets the flag or
 * shows a toast chosen from the error text. checkNoAdVersion re-checks an already set flag on a
 * background thread and, through a Handler, clears it when the server reports the code as not
 * existing. Both network calls identify the app by the key from AppkeyUtils.
 */
package com.dalranix.core.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.Toast;

import com.dalranix.core.app.ExApplication;
import com.dalranix.core.remote.NetResult;
import com.dalranix.core.remote.RemoteAccess;

public class RedeemCodeHandler {

	/**
	 * Preference key for the ad-free flag: validateRedeemCode writes true and checkNoAdVersion
	 * resets it to false.
	 */
	public static final String NO_AD_KEY = "a_13_2fda_ax37c";
	
    /**
     * 开个线程检查一下去广告版本有没有被非法使用
     */
    public static void checkNoAdVersion(final Context context) {
        final SharedPreferences sp = SharedPreferencesUtils.getMinJieKaiFaPreferences(context);
        boolean noAd = sp.getBoolean(NO_AD_KEY, false);
        // The server is contacted only when the flag is already set; otherwise the method does
        // nothing.
        if (noAd) {
            // A Handler built with no arguments binds to the calling thread's Looper, so the
            // caller must be on a Looper thread such as the main thread, and the result is then
            // handled there.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    final NetResult<Boolean> result = (NetResult<Boolean>) msg.obj;
                    if (result.isSuccess()) {
                        // A failed request leaves the flag as it is; only a successful reply of
                        // false revokes it.
                        if (!result.getResult()) {// 兑换码不存在，服务器报非法
                            sp.edit().putBoolean(NO_AD_KEY, false).commit();// 取消免广告资格
                            ViewUtils.toastString(RUtils.getRString("mjkf_illegal_no_ad_version"));
                        }
                    }
                }
            };
            // The network call runs off the calling thread and sends its result back as the
            // message's obj, with what set to 0.
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String appkey = AppkeyUtils.Get(context);
                    NetResult<Boolean> result = RemoteAccess.checkRedeemCodeExist(appkey);
                    handler.sendMessage(handler.obtainMessage(0, result));
                }
            });
            // A daemon thread does not keep the VM alive, and the minimum priority keeps this
            // check behind other work.
            thread.setDaemon(true);
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }
    }

    /**
     * 验证去广告兑换码
     */
    public static void validateRedeemCode(final Activity activity, String redeemCode) {
        // The code is passed as the task's single parameter and read back as params[0].
        new AsyncTask<String, Void, NetResult<Boolean>>() {

            @Override
            protected NetResult<Boolean> doInBackground(String... params) {
                String appkey = AppkeyUtils.Get(activity);
                NetResult<Boolean> result = RemoteAccess.validateRedeemCode(appkey, params[0]);
                return result;
            }

            @Override
            protected void onPostExecute(NetResult<Boolean> result) {
                if (result.isSuccess() && result.getResult().booleanValue()) {
                    SharedPreferences p = SharedPreferencesUtils.getMinJieKaiFaPreferences(ExApplication.Get());
                    p.edit().putBoolean(NO_AD_KEY, true).commit();
                    Toast.makeText(activity, RUtils.getRString("mjkf_remove_ad_success"), Toast.LENGTH_LONG).show();
                } else {
                    String msg = result.getErrMsg();
                    // A null error text becomes "" so the contains checks cannot throw, but the
                    // last branch still shows the raw getErrMsg().
                    if (msg == null) {
                        msg = "";
                    }
                    // Error texts are matched by substring in this order and the first match wins;
                    // for example, any text containing "has validated" gives the already-validated
                    // message.
                    if (msg.contains("has validated")) {
                        Toast.makeText(activity, RUtils.getRString("mjkf_redeem_code_validated"), Toast.LENGTH_LONG).show();
                    } else if (msg.contains("the redeem code is error")) {
                        Toast.makeText(activity, RUtils.getRString("mjkf_redeem_code_is_error"), Toast.LENGTH_LONG).show();
                    } else if(msg.contains("the redeem code is passed")){
                        Toast.makeText(activity, RUtils.getRString("mjkf_redeem_code_is_passed"), Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(activity, result.getErrMsg(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }.execute(redeemCode);
    }

    /**
     * 显示输入兑换码对话框
     */
    public static void inputRedeemCode(final Activity activity) {
        final EditText et = new EditText(activity);
        et.setHint(RUtils.getRString("mjkf_input_redeem_code"));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(RUtils.getRString("mjkf_input_redeem_code"))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(et)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Surrounding spaces are trimmed, and an empty code is still sent to the
                        // server.
                        String redeemCode = et.getText().toString().trim();
                        validateRedeemCode(activity, redeemCode);
                    }
                })
                .setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setCancelable(true)
                .show();
    }


}
