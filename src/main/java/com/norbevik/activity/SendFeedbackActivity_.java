/*
 * Sets up the feedback screen and moves SendFeedbackActivity's work between threads. onCreate sets
 * the feedback layout, and through the setContentView overrides this binds the action bar, both
 * text fields and the button, hooks the button's click to sendButtonClick, then runs initViews.
 * sendFeedBack runs its body on the background executor. showSendingProgressDialog,
 * onSuccessfullSend and onErrorSend post theirs to the handler, so the dialog and the result
 * handling take place on that thread.
 */
package com.norbevik.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.raldato.ui.layout.ActionBar;
import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.norbevik.R;

/**
 * Sets the layout, binds the views and runs initViews; the leave-feedback button calls
 * sendButtonClick. The sending runs through BackgroundExecutor, the dialog and the results on the
 * handler's thread.
 */
public final class SendFeedbackActivity_ extends SendFeedbackActivity
{
    /**
     * Tied to the thread that creates the activity; the three posted methods run there in the
     * order they were posted.
     */
    private Handler handler_ = new Handler();

    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate comes first, then the layout; the view binding takes place inside
        // setContentView, not here.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_feedback_activity);
    }

    private void afterSetContentView_() {
        this.actionBar = ((ActionBar) findViewById(R.id.actionBar));
        this.mailEditText = ((EditText) findViewById(R.id.mailEditText));
        this.messageEditText = ((EditText) findViewById(R.id.messageEditText));
        this.leaveFeedbackButton = ((Button) findViewById(R.id.leaveFeedbackButton));
        {
            // Looked up again by the same id; if the layout has no such button, the null check
            // leaves the screen without a click handler instead of failing.
            View view = findViewById(R.id.leaveFeedbackButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        SendFeedbackActivity_.this.sendButtonClick();
                    }

                }
                );
            }
        }
        // Runs last, once the fields and the click listener are in place.
        initViews();
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        afterSetContentView_();
    }

    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView_();
    }

    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView_();
    }

    /**
     * Posting lets a background thread, such as the one running sendFeedBack, ask for the dialog;
     * the call returns before the dialog appears.
     */
    public void showSendingProgressDialog() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    SendFeedbackActivity_.super.showSendingProgressDialog();
                } catch (RuntimeException e) {
                    Log.e("SendFeedbackActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    /**
     * Shares the handler queue with the dialog request, so a success posted after
     * showSendingProgressDialog is handled after it.
     */
    public void onSuccessfullSend() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    SendFeedbackActivity_.super.onSuccessfullSend();
                } catch (RuntimeException e) {
                    Log.e("SendFeedbackActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    /**
     * Like the success path, this runs on the handler's thread, after any dialog request posted
     * before it.
     */
    public void onErrorSend() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    SendFeedbackActivity_.super.onErrorSend();
                } catch (RuntimeException e) {
                    Log.e("SendFeedbackActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    /**
     * The context is captured and passed to the background body as it is; the call returns before
     * anything is sent, and a RuntimeException in the body is only logged.
     */
    public void sendFeedBack(final String feedBack, final String appVersion, final String email, final Context context) {
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    SendFeedbackActivity_.super.sendFeedBack(feedBack, appVersion, email, context);
                } catch (RuntimeException e) {
                    Log.e("SendFeedbackActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

}
