/*
 * Builds the app's dialogs: plain and cancelable progress dialogs, and ParkerDialog two-button
 * dialogs for yes/no questions, rating, deleting or naming a car, and the purchase prompt. Each
 * ParkerDialog builder creates a TWO_BUTTON dialog and fills its body through one of two private
 * helpers that inflate dialog_content_layout. It then sets the same background drawables and its
 * own button captions. The dialog is returned unshown, and callers attach button listeners
 * themselves, except for the rate dialog, whose buttons are wired here. The resource-id overloads
 * resolve their strings through the Context and delegate to the String versions.
 */
package com.norbevik.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norbevik.R;
import com.norbevik.service.HttpService;
import com.norbevik.ui.dialog.ParkerDialog;

/******************************************************************
 * Util class of type hollow used to show and create all type of dialogues
 * used in this application
 * 
 ******************************************************************/
public class DialogUtil {

    /**
     * Values for the type argument of createPurchasaDialog. Only the REMIND value is tested, so
     * any other number, not just CLOSE, gives the close variant.
     */
    public static final int DIALOG_PURCHASE_REMIND_TYPE = 1;
    public static final int DIALOG_PURCHASE_CLOSE_TYPE = 2;

    /**
     * 86,400,000 ms, which fits in an int. getExparedDays divides a long millisecond span by it to
     * get whole days.
     */
    private static final long milisInDay = 24 * 60 * 60 * 1000;

    public static Dialog createProgressDialog(Context context, int titleResourseId, int stringResourseId) {
        return createProgressDialog(context, context.getString(titleResourseId), context.getString(stringResourseId));
    }

    /**
     * Passes an empty title, so the ProgressDialog shows only the message.
     */
    public static Dialog createProgressDialog(Context context, int stringResourseId) {
        return createProgressDialog(context, "", context.getString(stringResourseId));
    }

    /**
     * Unlike the other overloads, this returns a bare Dialog rather than a ProgressDialog: a
     * spinner ProgressBar with no title or message, styled by ProgressDialogWithoutText. The user
     * can't cancel it with back or an outside tap.
     */
    public static Dialog createProgressDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.ProgressDialogWithoutText);
        dialog.setCancelable(false);
        dialog.addContentView(new ProgressBar(context), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return dialog;
    }

    /**
     * Builds an indeterminate spinner with a title and message. Because setCancelable(false)
     * ignores back and outside taps, the caller must dismiss it.
     */
    public static Dialog createProgressDialog(Context context, String title, String dialogText) {
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(dialogText);
        dialog.setTitle(title);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }

    public static Dialog createCancelableProgressDialog(Context context, int titleResourseId, int stringResourseId) {
        return createCancelableProgressDialog(context, context.getString(titleResourseId),
                context.getString(stringResourseId));
    }

    public static Dialog createCancelableProgressDialog(Context context, int stringResourseId) {
        return createCancelableProgressDialog(context, "", context.getString(stringResourseId));
    }

    /**
     * Reuses the non-cancelable builder and then turns cancelling on. The order matters:
     * createProgressDialog sets cancelable to false, so that call has to come first.
     */
    public static Dialog createCancelableProgressDialog(final Context context, String title, String dialogText) {
        final Dialog dialog = createProgressDialog(context, title, dialogText);
        dialog.setCancelable(true);
        // When the user cancels, HttpService is stopped through the Context that built the dialog,
        // so the running service ends together with the dialog.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Intent intent = new Intent(context, HttpService.class);
                context.stopService(intent);
            }
        });
        return dialog;
    }

    public static void showToast(Context c, String text) {
        Toast.makeText(c, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * The default captions come from the uncheckin_dialog strings, so every caller of this
     * overload gets those labels.
     */
    public static ParkerDialog createParkerYesNoDialog(String title, String text, final Context context) {
        return createParkerYesNoDialog(title, text, context,
                context.getString(R.string.uncheckin_dialog_button_positive),
                context.getString(R.string.uncheckin_dialog_button_negative));
    }

    /**
     * Returns the dialog with content, captions and backgrounds but no button listeners; the
     * caller sets those.
     */
    public static ParkerDialog createParkerYesNoDialog(String title, String text, final Context context,
            String buttonYesText, String buttonNoText) {
        final ParkerDialog dialog = new ParkerDialog(context, ParkerDialog.TWO_BUTTON);
        createDialogContentWithTitleAndText(title, text, context, dialog);
        dialog.setBackgroundDialog(context.getResources().getDrawable(R.drawable.dialogparker_bckground));
        dialog.setBackgroundOkButton(context.getResources().getDrawable(R.drawable.parker_dialog_button));
        dialog.setBackgroundCanselButton(context.getResources().getDrawable(R.drawable.parker_dialog_button));
        dialog.setOkButtonText(buttonYesText);
        dialog.setCanselButtonText(buttonNoText);
        return dialog;
    }

    /**
     * Unlike the other builders, this one wires both buttons here. OK shows the tell caption and
     * starts sharing, while Cancel shows the rate caption and opens the market link. Each listener
     * also dismisses this dialog.
     */
    public static ParkerDialog createRateDialog(final Context context) {
        final ParkerDialog dialog = new ParkerDialog(context, ParkerDialog.TWO_BUTTON);
        createDialogContentWithTitleAndText(context.getResources()
                .getString(R.string.rate_dialog_title), context.getResources().getString(R.string.rate_bar_title),
                context, dialog);
        dialog.setBackgroundDialog(context.getResources().getDrawable(R.drawable.dialogparker_bckground));
        dialog.setBackgroundOkButton(context.getResources().getDrawable(R.drawable.parker_dialog_button));
        dialog.setBackgroundCanselButton(context.getResources().getDrawable(R.drawable.parker_dialog_button));
        dialog.setOkButtonText(context.getString(R.string.rate_bar_tell));
        dialog.setCanselButtonText(context.getString(R.string.rate_bar_rate));

        dialog.setOnOkButtonListener(MarketDependedFunctionsFactory.getOnTellButtonClickListener(context, dialog));
        dialog.setOnCanselButtonListener(MarketDependedFunctionsFactory.getOnRateButtonClickListener(context, dialog));

        return dialog;
    }

    public static ParkerDialog createDeleteCarDialog(final Context context) {
        final ParkerDialog dialog = new ParkerDialog(context, ParkerDialog.TWO_BUTTON);

        createDialogContentWithTitleAndText(context.getResources().getString(R.string.delete_car_dialog_title),
                context.getResources().getString(R.string.delete_car_dialog_text), context, dialog);

        dialog.setBackgroundDialog(context.getResources().getDrawable(R.drawable.dialogparker_bckground));
        dialog.setBackgroundOkButton(context.getResources().getDrawable(R.drawable.parker_dialog_button));
        dialog.setBackgroundCanselButton(context.getResources().getDrawable(R.drawable.parker_dialog_button));
        dialog.setOkButtonText(context.getString(R.string.dialog_button_ok));
        dialog.setCanselButtonText(context.getString(R.string.dialog_button_cancel));
        return dialog;
    }

    public static ParkerDialog createNewCarDialog(final Context context) {
        final ParkerDialog dialog = new ParkerDialog(context, ParkerDialog.TWO_BUTTON);

        // Same frame as the delete dialog, but the body also shows the EditText from
        // dialog_content_layout for the user to type into.
        createDialogContentWithTitleAndEditText(context,
                context.getResources().getString(R.string.new_car_dialog_title),
                context.getResources().getString(R.string.new_car_dialog_text), dialog);

        dialog.setBackgroundDialog(context.getResources().getDrawable(R.drawable.dialogparker_bckground));
        dialog.setBackgroundOkButton(context.getResources().getDrawable(R.drawable.parker_dialog_button));
        dialog.setBackgroundCanselButton(context.getResources().getDrawable(R.drawable.parker_dialog_button));
        dialog.setOkButtonText(context.getString(R.string.dialog_button_ok));
        dialog.setCanselButtonText(context.getString(R.string.dialog_button_cancel));
        return dialog;
    }

    /**
     * The remind variant puts the remaining demo days into the body text and uses the remind
     * caption on the Cancel button. Any other type uses the close text and close caption. The OK
     * caption is the same for both.
     */
    public static ParkerDialog createPurchasaDialog(final Context context, int type, long currentTime) {
        final ParkerDialog dialog = new ParkerDialog(context, ParkerDialog.TWO_BUTTON);
        if (type == DIALOG_PURCHASE_REMIND_TYPE) {
            createDialogContentWithTitleAndText(context.getString(R.string.dialog_purchase_title),
                    context.getString(R.string.dialog_purchase_content_remind, getExparedDays(context, currentTime)),
                    context, dialog);
            dialog.setCanselButtonText(context.getString(R.string.dialog_purchase_button_remind));
        } else {
            createDialogContentWithTitleAndText(context.getString(R.string.dialog_purchase_title),
                    context.getString(R.string.dialog_purchase_content_close), context, dialog);
            dialog.setCanselButtonText(context.getString(R.string.dialog_purchase_button_close));
        }
        dialog.setBackgroundDialog(context.getResources().getDrawable(R.drawable.dialogparker_bckground));
        dialog.setBackgroundOkButton(context.getResources().getDrawable(R.drawable.parker_dialog_button));
        dialog.setBackgroundCanselButton(context.getResources().getDrawable(R.drawable.parker_dialog_button));
        dialog.setOkButtonText(context.getString(R.string.dialog_purchase_button_ok));
        return dialog;
    }

    // *************************************************************************
    // Private methods
    // *************************************************************************

    private static String getExparedDays(Context context, long currentTime) {
        // Days left = (first launch + demo length − now) / one day, truncated by long division.
        // Example: a first launch 10.5 days ago and a 30-day demo give 19.5 days, which truncates
        // to 19.
        long dayCount = (StorageUtil.getFirstLaunchDate(context).getTime() - currentTime
                + ParkerConstants.TIME_DEMO_VERSION)
                / (milisInDay);
        // The +1 counts the current partial day, so 19 is shown as 20. If the demo ended less than
        // a day ago, the quotient truncates to 0 and 1 is shown.
        return String.valueOf(dayCount + 1);
    }

    /**
     * Set content to dialog, which contains {textView_title} and {textView_body}
     */
    private static void createDialogContentWithTitleAndText(String title, String text, final Context context,
            ParkerDialog dialog) {
        // Inflating the layout has to come first, because the findViewById calls below look up
        // views inside it.
        dialog.setContent(R.layout.dialog_content_layout, context);
        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_username_title);
        dialogTitle.setText(title);
        TextView dialogText = (TextView) dialog.findViewById(R.id.dialog_username_textview);
        dialogText.setText(text);
        // The body is made visible here regardless of the visibility the layout gives it.
        dialogText.setVisibility(View.VISIBLE);
    }

    /**
     * Set content to dialog, which contains {textView_title},{textView_body},{editText_body}
     */
    private static void createDialogContentWithTitleAndEditText(final Context context, String title, String text,
            final ParkerDialog dialog) {
        dialog.setContent(R.layout.dialog_content_layout, context);
        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_username_title);
        dialogTitle.setText(title);
        TextView dialogText = (TextView) dialog.findViewById(R.id.dialog_username_textview);
        dialogText.setText(text);

        dialogText.setVisibility(View.VISIBLE);
        // Only this helper makes the edit text visible, so only dialogs built through it offer
        // text input.
        EditText edittext = (EditText) dialog.findViewById(R.id.dialog_username_edittext);
        edittext.setVisibility(View.VISIBLE);
        // When the field gains focus, the window is told to keep the soft keyboard visible. Losing
        // focus changes nothing, so that mode stays set.
        edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
    }
}
