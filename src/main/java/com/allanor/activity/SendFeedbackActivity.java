/*
 * Feedback form: takes the message, plus optional contact text, and refuses to send if the message
 * is empty or there is no network. The sending runs on a background thread that encodes its
 * outcome in a Message with what == 1. A main-thread Handler decodes that and shows a success or
 * failure toast. The activity closes as soon as the thread starts, without waiting for the result.
 */
package com.allanor.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.allanor.R;
import com.allanor.base.XGException;
import com.allanor.feedback.FeedbackService;
import com.allanor.util.CommonUtils;

/**
 * send feedback activity
 *
 */
public class SendFeedbackActivity extends BaseActivity implements
        View.OnClickListener {

    private EditText feedbackContent;
    private EditText feedbackContactContent;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_feedback);

        feedbackContent = (EditText) findViewById(R.id.content_text);
        feedbackContactContent = (EditText) findViewById(R.id.contact_text);
        findViewById(R.id.btn_send).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);

        // Pre-fills the message from the optional "content" extra.
        String content = getIntent().getStringExtra("content");
        if (content != null) {
            feedbackContent.setText(content);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                String content = feedbackContent.getText().toString();
                // Only an exactly empty string is rejected; text made only of spaces is sent.
                if ("".equals(content)) {
                    displayMsg(R.string.feedback_toast);
                } else {
                    if (!CommonUtils.isNetworkConnected()) {
                        displayMsg(R.string.not_connect_network);
                    } else {
                        displayMsg(R.string.sending_feedback);
                        // The thread object is created with the activity; the send runs in the
                        // background while the activity closes at once.
                        sendFeedbackThread.start();

                        finishActivity();
                    }
                }
                break;
            case R.id.btn_back:
                finishActivity();
                break;
        }
    }

    @Override
    public void onActivityFinish() {
        super.onActivityFinish();
        overridePendingTransition(R.anim.push_right_in_highspeed, R.anim.push_right_out_highspeed);
    }

    /**
     * Built once per activity instance and reads both text fields when it runs.
     */
    private Thread sendFeedbackThread = new Thread(new Runnable() {

        @Override
        public void run() {
            // Lowers the thread to background priority so the network call does not compete with
            // UI work.
            android.os.Process
                    .setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            boolean flag = false;
            XGException xgException = null;
            try {
                flag = FeedbackService.sendFeedback(feedbackContent.getText()
                        .toString(), feedbackContactContent.getText()
                        .toString());
            } catch (XGException e) {
                xgException = e;
            }

            // Outcome encoding: a String (the exception message, made non-null by String.valueOf)
            // means the call threw; a Boolean is the server's result.
            Message msg = Message.obtain();
            msg.what = 1;
            if(xgException != null) {
                msg.obj = String.valueOf(xgException.getMessage());
            } else {
                msg.obj = flag;
            }
            infoHandler.sendMessage(msg);
        }
    });

    /**
     * Created during activity construction on the main thread, so handleMessage runs on the UI
     * thread and may show toasts.
     */
    private Handler infoHandler = new Handler() {

        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Object obj = msg.obj;
                if(obj != null) {
                    // A String can only come from the exception branch, so it always means
                    // failure.
                    if(obj instanceof String) {
                        // XGException
                        displayMsg(R.string.feedback_fail);
                    } else {
                        // server execute result
                        boolean flag = (Boolean)obj;

                        if(flag) {
                            displayMsg(R.string.feedback_success);
                        } else {
                            displayMsg(R.string.feedback_fail);
                        }
                    }

                }
            }
        }

    };

}
