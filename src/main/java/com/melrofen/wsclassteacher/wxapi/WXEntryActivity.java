/*
 * Receives the WeChat SDK's callbacks. onCreate() hands the launching intent to the SDK, which
 * calls onResp() back on this activity. A successful authorization opens WelcomeActivity with the
 * code and state as extras. A cancel or any other failure shows a toast and opens WelcomeActivity
 * without them. Auth responses and message-send responses both end in finish().
 */
package com.melrofen.wsclassteacher.wxapi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.melrofen.wsclassteacher.R;
import com.melrofen.wsclassteacher.data.repository.impl.WeChatApi;
import com.melrofen.wsclassteacher.modules.welcome.WelcomeActivity;

/**
 * Silences the lint check for an activity that is not declared in the manifest.
 */
@SuppressLint("Registered")
public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    private void openWelcomeWithAuth(String code, String state) {
        Intent intent = new Intent(this, WelcomeActivity.class);
        // These three extras carry the result. The flag is set only on this path, since
        // finishWithError() starts WelcomeActivity with no extras.
        intent.putExtra("SIGN_IN_WITH_WE_CHAT", true);
        intent.putExtra("SIGN_IN_CODE", code);
        intent.putExtra("SIGN_IN_STATE", state);
        startActivity(intent);

        finish();
    }

    private void finishWithError(int message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

        // should go back to welcome activity.
        startActivity(new Intent(this, WelcomeActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent == null) {
            finishWithError(R.string.invalid_request);
            return;
        }

        // Parses the intent and calls onReq() or onResp() on this handler for what WeChat sent.
        WeChatApi.getApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            // Defaults to the generic failure. ERR_USER_CANCEL swaps in the cancel message, ERR_OK
            // returns before finishWithError(), and any other code, such as ERR_AUTH_DENIED, keeps
            // this default.
            int reason = R.string.failToSignInWithWeChat;
            switch (authResp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    // 用户取消
                    reason = R.string.userCalceled;
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    openWelcomeWithAuth(authResp.code, authResp.state);
                    return;
            }

            finishWithError(reason);
        }
        else if (resp instanceof SendMessageToWX.Resp) {
            finish();
        }
    }
}
