/*
 * Builds a custom dialog on a fixed shell layout with a transparent window, a content area, and
 * either a single button or an OK/Cancel pair. The constructor loads the shell and looks up its
 * containers and buttons, then setTypeDialog decides which button set is visible. Callers fill the
 * content area with a layout or a view, and set button texts, backgrounds and click listeners.
 * initLowAccurancyDialog fills the dialog as an accuracy warning, and updateCurrentAccurancy later
 * refreshes only the current-accuracy line, so it has to come after that setup.
 */
package com.norbevik.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbevik.R;
import com.norbevik.util.Settings;
import com.norbevik.util.StringUtil;

public class ParkerDialog extends Dialog{
	
	/**
	 * These are the values accepted by setTypeDialog; any other value leaves button visibility as
	 * the layout defines it.
	 */
	public static final int ONE_BUTTON = 0;
	public static final int TWO_BUTTON = 1;
	
	private static final String TAG = ParkerDialog.class.getSimpleName();
	
	private RelativeLayout mainConteiner;
	private LinearLayout twoButtonConteiner;
	private RelativeLayout contentConteiner;
	private TextView titleTextView;
	private TextView firstTextView;
	private TextView secondTextView;
	private TextView thirdTextView;
	private CheckBox checkBox;
	
	
	private Button aloneButton; //Checkin button
	private Button okButton;
	private Button canselButton;

	public ParkerDialog(Context context,int typeDialog) {
		super(context);
		// The content view must be set before initView, because findViewById on a dialog searches
		// that content.
		setContentView(R.layout.dialog_parker_layout);
		// A transparent window background hides the default dialog frame, so only the main
		// container's own background is visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		initView();
		setTypeDialog(typeDialog);
	}
	
	public void initLowAccurancyDialog(Context context, float accurancyValue, float currentAccurancyValue) {
		// The text views below live in this inflated layout, so it is added before they are looked
		// up.
		setContent(R.layout.dialog_layout, context);
		// meters to feet
		double coefficient = Settings.getUseMeters(context) ? 1 : 3.2808399;
		int accurancy = (int)(accurancyValue * coefficient);
		int currentAccurancy = (int)(currentAccurancyValue* coefficient);
		titleTextView = (TextView)findViewById(R.id.dialog_title);
		titleTextView.setText(context.getString(R.string.checkin_dialog_title_text));
		firstTextView = (TextView)findViewById(R.id.dialog_first_textview);
		// Each format string takes, as its argument, the distance text produced by
		// StringUtil.getDistanceString.
		firstTextView.setText(String.format(context.getString(R.string.checkin_dialog_first_text), StringUtil.getDistanceString(getContext(), accurancy)));
		secondTextView = (TextView)findViewById(R.id.dialog_second_textview);
		secondTextView.setText(String.format(context.getString(R.string.checkin_dialog_second_text)+"", StringUtil.getDistanceString(getContext(), currentAccurancy)));
		thirdTextView = (TextView)findViewById(R.id.dialog_third_textview);
		thirdTextView.setText(context.getString(R.string.checkin_dialog_third));
		aloneButton.setText(context.getString(R.string.checkin_dialog_button_text));
		aloneButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.parker_dialog_button));
		mainConteiner.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dialogparker_bckground));
	}
	

	private void initView() {
		mainConteiner = (RelativeLayout)findViewById(R.id.dialogparker_mainconteiner);
		
		twoButtonConteiner = (LinearLayout)findViewById(R.id.parkerdialog_twobutton_linearlayout);
		contentConteiner = (RelativeLayout)findViewById(R.id.parkerdialog_content_conteiner);
		
		
		aloneButton = (Button)findViewById(R.id.parkerdialog_alone_button);
		okButton = (Button)findViewById(R.id.parkerdialog_ok_button);
		canselButton = (Button)findViewById(R.id.parkerdialog_cansel_button);
		
	}

	public void setOnAloneButtonListener(View.OnClickListener onClickListener){
		aloneButton.setOnClickListener(onClickListener);
	}
	public void setOnOkButtonListener(View.OnClickListener onClickListener){
		okButton.setOnClickListener(onClickListener);
	}
	public void setOnCanselButtonListener(View.OnClickListener onClickListener){
		canselButton.setOnClickListener(onClickListener);
	}
	
	public void setTypeDialog(int type){
		switch (type) {
		case ONE_BUTTON:
			twoButtonConteiner.setVisibility(View.GONE);
			aloneButton.setVisibility(View.VISIBLE);
			break;
		case TWO_BUTTON:
			twoButtonConteiner.setVisibility(View.VISIBLE);
			aloneButton.setVisibility(View.GONE);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Устанавливает задний фон для диалога
	 * @param background
	 */
	public void setBackgroundDialog(Drawable background){
		// The drawable setters replace whatever background the layout or initLowAccurancyDialog
		// applied.
		mainConteiner.setBackgroundDrawable(background);
	}
	
	/**
	 * Устанавливает задний фон для кнопки OK
	 * @param background
	 */
	public void setBackgroundOkButton(Drawable background){
		okButton.setBackgroundDrawable(background);
	}
	
	/**
	 * Устанавливает задний фон для кнопки Cansel
	 * @param background
	 */
	public void setBackgroundCanselButton(Drawable background){
		canselButton.setBackgroundDrawable(background);
	}
	
	/**
	 * Устанавливает задний фон для комплексной кнопки
	 * @param background
	 */
	public void setBackgroundAloneButton(Drawable background){
		aloneButton.setBackgroundDrawable(background);
	}
	/**
	 * Устанавливает задний фон для комплексной кнопки
	 * @param background
	 */
	public void setBackgroundAloneButton(int background){
		// The int overloads take a color value, not a drawable resource id, and replace any
		// drawable background with a plain color.
		aloneButton.setBackgroundColor(background);
	}
	
	
	/**
	 * Устанавливает задний фон для кнопки OK
	 * @param background
	 */	
	public void setBackgroundOkButton(int background){
		okButton.setBackgroundColor(background);	
	}
	
	/**
	 * Устанавливает задний фон для кнопки Cansel
	 * @param background
	 */
	public void setBackgroundCanselButton(int background){
		canselButton.setBackgroundColor(background);
	}
	
	/**
	 * контент в виде xml ресурса
	 * @param id
	 */
	public void setContent(int id,Context c){
		LayoutInflater inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating without a parent drops the layout params of the resource's root, and they are
		// replaced below by match-parent width and wrap-content height.
		View v = inflater.inflate(id, null);
		// Each call appends to the content container rather than replacing earlier content.
		contentConteiner.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * контент в виде View
	 * @param view
	 */
	public void setContent(View view,Context c){
		// The view is added as given, so it must not already have a parent.
		contentConteiner.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	public void setOkButtonText(String string){
		okButton.setText(string);
	}
	public void setCanselButtonText(String string){
		canselButton.setText(string);
	}
	public void setAloneButtonText(String string){
		aloneButton.setText(string);
	}
	
	public boolean getChecked(){
		return checkBox != null && checkBox.isChecked();
	}

	public void updateCurrentAccurancy(float currentAccurancyValue) {
		// secondTextView is assigned only in initLowAccurancyDialog, so this must run after it;
		// the unit conversion and truncation match that method.
		double coefficient = Settings.getUseMeters(getContext()) ? 1 : 3.2808399;
		int currentAccurancy = (int)(currentAccurancyValue* coefficient);
		secondTextView.setText(String.format(getContext().getString(R.string.checkin_dialog_second_text)+"", StringUtil.getDistanceString(getContext(), currentAccurancy)));		
	}
}
