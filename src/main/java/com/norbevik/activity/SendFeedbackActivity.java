/*
 * Screen that checks an email field and a message field and sends both, with an app version
 * string, through SendFeedbackCommand. A cancelable progress dialog is shown while sending. On
 * success the screen shows a toast and closes; on an exception it shows a no-internet toast and
 * stays open for another try.
 */
package com.norbevik.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.raldato.ui.layout.ActionBar;
import com.norbevik.R;
import com.norbevik.command.SendFeedbackCommand;
import com.norbevik.util.DialogUtil;
import com.norbevik.util.FontUtil;
import com.norbevik.util.PLog;
import com.norbevik.util.UiUtil;

/**
 * Screen to send feedback by mail
 */
public class SendFeedbackActivity extends Activity {

    private static final String TAG = SendFeedbackActivity.class.getSimpleName();

    ActionBar actionBar;

    EditText mailEditText;

    EditText messageEditText;

    Button leaveFeedbackButton;

    private Dialog sendingProgressDialog;

    /**
     * Expects actionBar, mailEditText and leaveFeedbackButton to be assigned before it is called,
     * otherwise the first use throws a NullPointerException. The app icon click closes the screen.
     */
    void initViews() {
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

        actionBar.aboutBarEnable(getString(R.string.preferences_other_feedback));
        actionBar.setTitleFont(FontUtil.get(this, FontUtil.ROBOTO_LIGHT));
        actionBar.backButtonEnable(true);

        leaveFeedbackButton.setTypeface(FontUtil.get(this, FontUtil.ROBOTO_BOLD));
        mailEditText.setTypeface(FontUtil.get(this, FontUtil.ROBOTO));

        actionBar.setAppIconClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Only the exact empty string is rejected, so a field holding only spaces passes. The email is
     * checked first, so when both fields are empty only the email toast appears.
     */
    void sendButtonClick() {
        if (this.mailEditText.getText().toString().equals("")) {
            UiUtil.showToast(this, getString(R.string.send_feedback_email_empty));
        } else if (this.messageEditText.getText().toString().equals("")) {
            UiUtil.showToast(this, getString(R.string.send_feedback_message_empty));
        } else {
            sendFeedBack(messageEditText.getText().toString(), getString(R.string.ga_appVersion),
                    mailEditText.getText().toString(), this);
        }
    }

    /**
     * execute is called on the current thread, and onSuccessfullSend runs only after it returns
     * normally. Any Exception it throws, of any type, leads to onErrorSend.
     */
    void sendFeedBack(String feedBack, String appVersion, String email, Context context) {
        PLog.trackEvent("SendFeedbackActivity", "Feedback", "sending");
        showSendingProgressDialog();
        final SendFeedbackCommand sendFeedback = new SendFeedbackCommand(feedBack, email, appVersion);
        try {
            sendFeedback.execute(context);
            onSuccessfullSend();
        } catch (Exception e) {
            PLog.d(TAG, "Can't send mail");
            onErrorSend();
        }
    }

    void onSuccessfullSend() {
        UiUtil.showToast(this, getString(R.string.send_feedback_successfull_toast));
        sendingProgressDialog.dismiss();
        PLog.trackEvent("SendFeedbackActivity", "Feedback", "successfull");
        finish();
    }

    /**
     * Leaves the activity open with both fields kept, so the user can press send again.
     */
    void onErrorSend() {
        UiUtil.showToast(this, getString(R.string.toast_no_internet));
        if (sendingProgressDialog != null) {
            sendingProgressDialog.dismiss();
        }
    }

    /**
     * Each call builds a new dialog and overwrites the field. The cancel listener does nothing, so
     * cancelling only closes the dialog and does not stop a send in progress.
     */
    protected void showSendingProgressDialog() {
        sendingProgressDialog = DialogUtil.createCancelableProgressDialog(this,
                R.string.send_feedback_progressdialog_text);
        sendingProgressDialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        sendingProgressDialog.show();
    }

}
