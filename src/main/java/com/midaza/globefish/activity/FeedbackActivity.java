/*
 * Collects free-text feedback and posts it to the server, then reports the outcome. On a submit
 * click, onClick checks that the text is not empty and passes it to HttpUtils.requestFeedback
 * together with mOnResponseListener. That listener reads the result: a JSON "code" of 200 shows a
 * success toast and closes the screen, and anything else shows a server-error toast. A failed
 * request is split into a no-network message for NetworkError and the server-error message for all
 * other failures.
 */
package com.midaza.globefish.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.midaza.globefish.R;
import com.midaza.globefish.net.HttpUtils;
import com.yanzhenjie.nohttp.error.NetworkError;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

import org.json.JSONObject;

public class FeedbackActivity extends AppCompatActivity {

    private EditText feedback_et;
    private Button submit_btn;

    /**
     * Holds this activity so the anonymous listener can pass a Context to Toast; it is set in
     * onCreate before any click can start a request.
     */
    private FeedbackActivity self;

    OnResponseListener<JSONObject> mOnResponseListener = new OnResponseListener<JSONObject>() {
        @Override
        public void onStart(int what) {

        }

        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            // String.valueOf turns a null body into the text "null", which new JSONObject rejects,
            // so that case ends in the catch branch with the server-error toast.
            String responseStr = String.valueOf(response.get());

            try {
                JSONObject jsonObject = new JSONObject(responseStr);
                // getInt throws if "code" is missing or not numeric, which also leads to the
                // catch; for example {"code":500} goes to the else branch instead.
                int code = jsonObject.getInt("code");
                if(code == 200){
                    Toast.makeText(self,"提交成功", Toast.LENGTH_SHORT).show();
                    // Only success closes the screen, so after any error the typed text stays for
                    // another try.
                    finish();
                }else {
                    Toast.makeText(self,"服务器异常", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e){
                e.printStackTrace();
                Toast.makeText(self,"服务器异常", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailed(int what, Response<JSONObject> response) {
            Exception exception = response.getException();
            // A null exception fails instanceof and gets the server-error message.
            if(exception instanceof NetworkError){
                Toast.makeText(self,"网络未连接，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(self,"服务器异常", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFinish(int what) {

        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        self = this;
        initView();
    }

    private void initView() {
        feedback_et = (EditText) findViewById(R.id.feedback_et);
        feedback_et.addTextChangedListener(mTextWatcher);
        submit_btn = (Button) findViewById(R.id.submit_btn);
    }

    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.submit_btn:
                String etText = feedback_et.getText().toString();
                // isEmpty rejects only zero-length text, so text made only of spaces is still
                // sent; nothing here stops a second click from sending a second request.
                if (TextUtils.isEmpty(etText)) {
                    Toast.makeText(self,"输入的内容不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    HttpUtils.requestFeedback(etText,mOnResponseListener);
                }
                break;

            // The back row closes the screen without sending anything.
            case R.id.feedback_back_rl:
                finish();
                break;
        }

    }
}
