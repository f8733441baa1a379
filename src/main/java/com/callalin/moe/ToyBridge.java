/*
 * Hosts the Unity player as the app's activity and links an anti-cheat client's lifecycle to it.
 * It also forwards permission and activity results to the NPAccountForUnity plugin. The client is
 * initialized in onCreate, and a nonzero result is reported through OnHackDetected, which shows an
 * alert on the UI thread with the code in hex. Pause, resume and destroy are passed to the client
 * after the Unity superclass handles each one, and GetCookie2 and SetUserInfo forward straight to
 * the client singleton.
 */
package com.callalin.moe;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;
import com.wellbia.xigncode.XigncodeClient;
import com.wellbia.xigncode.XigncodeClientSystem;

import kr.co.nexon.npaccount.NPAccountForUnity;

public class ToyBridge extends UnityPlayerActivity implements XigncodeClientSystem.Callback {
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //Xigncode initialize
        int rc;
        // This activity is passed both as the context and as the Callback that receives detection,
        // packet and log events.
        rc = XigncodeClient.getInstance().initialize(this, "XIGNCODE_LICENSE_KEY", "", this);

        // Zero means success; any other code is shown to the user as a detection labelled
        // "InitFail".
        if (0 != rc) {
            OnHackDetected(rc, "InitFail");
            return;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        //Xigncode cleanup
        XigncodeClient.getInstance().cleanup();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        //Xigncode onPause
        XigncodeClient.getInstance().onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        //Xigncode onResume
        XigncodeClient.getInstance().onResume();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults){
        // Runtime permission results go to the account plugin so that requests it started can
        // continue.
        NPAccountForUnity.getInstance(this).onRequestPermissionsResult(this,
							requestCode,
							permissions,
							grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The superclass handles the result first, and then the plugin receives the same request
        // code to match against its own requests.
        NPAccountForUnity.getInstance(this).onActivityResult(this, requestCode, resultCode, data);
    }

    //===============================================================================================
    // Xigncode callbacks
    //===============================================================================================
    @Override
    public void OnHackDetected(int code, String info) {
        // %08X formats the code as eight zero-padded uppercase hex digits, so 26 becomes
        // [0000001A]. The text says an abnormal program was detected and the game cannot be
        // entered.
        final String codeStr = String.format("[%08X] 이상 프로그램이 감지되어 게임에 접속할 수 없습니다.", code);
        // The dialog is built inside runOnUiThread because AlertDialog must be shown from the UI
        // thread, while this method can be reached from onCreate or called by the client.
        runOnUiThread(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Alert(codeStr);
                    }
                }
        );
    }

    @Override
    public int SendPacket(byte[] buf) {
        // Packets are not forwarded anywhere.
        return 0;
    }

    @Override
    public void OnLog(String logmsg) {

    }

    //===============================================================================================
    // Xigncode wrappers
    //===============================================================================================
    public String GetCookie2(String param) {
        return XigncodeClient.getInstance().getCookie2(param);
    }

    public void SetUserInfo(String pid) {
        XigncodeClient.getInstance().setUserInfo(pid);
    }

    //===============================================================================================
    // Util
    //===============================================================================================
    public void Alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        // The single OK button only dismisses the dialog; it does not finish the activity.
        bld.setNeutralButton("OK", null);

        AlertDialog dlg = bld.create();
        dlg.show();
    }
}
