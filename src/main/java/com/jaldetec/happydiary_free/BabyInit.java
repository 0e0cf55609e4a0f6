/*
 * Backs a form, inflated from the babyinit layout, for the baby's name, gender, birth date and
 * portrait. It loads the current values from the "babyInfo" preferences that the home-screen
 * widget reads and routes all clicks through onClick. OK writes the fields back and returns to the
 * diary list, and the birth field opens a date picker whose choice onDateSet writes as yyyyMMdd.
 * The portrait opens a file browser for a result. The hosting context is cast to Diary and to
 * Activity, so it must be a Diary activity.
 */
package com.jaldetec.happydiary_free;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaldetec.happydiary_free.paper.io.FileExplorer;

import java.util.Calendar;

public class BabyInit extends LinearLayout implements android.view.View.OnClickListener,
		DatePickerDialog.OnDateSetListener{
		
		String babyName = null;
		String babyGender = null;
		String babyBirth = null;
		Context context = null;
		CheckBox dispBox  = null;
		LinearLayout showAgainLayout = null;
		ImageView portraitView = null;
		EditText nameEdit = null;
		EditText genderEdit = null;
		EditText birthEdit = null;
		private LayoutInflater inflater;
		
		/**
		 * Constructor used when the form is inflated from XML; it inflates its own layout into
		 * itself before looking up the child views.
		 */
		public BabyInit(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        inflater = LayoutInflater.from(context);
	        inflater.inflate(R.layout.babyinit,this);
	        
	        this.context = context;
	    
			portraitView = (ImageView)this.findViewById(R.id.baby_img);
			nameEdit = (EditText)this.findViewById(R.id.babyname);
			genderEdit = (EditText)this.findViewById(R.id.babysex);
			birthEdit = (EditText)this.findViewById(R.id.babybirth);
			Button ok = (Button)this.findViewById(R.id.babyok);
			Button cancel = (Button)this.findViewById(R.id.babycancel);
			dispBox = (CheckBox)this.findViewById(R.id.DispBox);
			showAgainLayout = (LinearLayout)this.findViewById(R.id.showagin);
			
			// Missing preferences come back as null and are handed to the fields as such.
			SharedPreferences babyPref = context
			.getSharedPreferences(
					"babyInfo",
					android.content.Context.MODE_PRIVATE);
			 
			babyName = babyPref.getString("Baby Name", null);
			babyGender = babyPref.getString("Baby Gender", null);
			babyBirth = babyPref.getString("Baby Birth", null);
			
			nameEdit.setText(babyName);
			genderEdit.setText(babyGender);
			birthEdit.setText(babyBirth);
			portraitView.setOnClickListener(this);
			ok.setOnClickListener(this);
			cancel.setOnClickListener(this);
			dispBox.setOnClickListener(this);
			// The birth date is chosen only through the date picker, so the field shows no cursor
			// and a click on it opens the dialog.
			birthEdit.setCursorVisible(false);
			birthEdit.setOnClickListener(this);
			
	    }
		 
	     /**
	      * Inflates no layout and looks up no views, so only the context is set.
	      */
	     public BabyInit(Context context) {
	         super(context);
	         this.context = context;
	     }
	     @Override
		public void onClick(View v) {
	    	
	    	switch(v.getId()) {
	    	case R.id.babyok: {
	    		babyName = nameEdit.getText().toString();
	    		babyGender = genderEdit.getText().toString();
	    		// Set only by the date picker, as the yyyyMMdd the widget parses by position.
	    		babyBirth = birthEdit.getText().toString();
	    		
	    		SharedPreferences babyPref = this.context.getSharedPreferences("babyInfo",
						android.content.Context.MODE_PRIVATE);
	    		SharedPreferences.Editor editor = babyPref.edit();
				editor.putString("Baby Name", babyName);
				editor.putString("Baby Gender", babyGender);
				editor.putString("Baby Birth", babyBirth);
				// commit writes synchronously, so the new values are stored before showDiaryList
				// runs.
				editor.commit();
				
				((Diary)context).showDiaryList();
			}
	    	break;
	    	case R.id.babycancel: {
	    		((Diary)context).showDiaryList();
	    	}
	    	break;
	    	case R.id.DispBox: {
	    		SharedPreferences babyPref = this.context.getSharedPreferences("babyInfo",
						android.content.Context.MODE_PRIVATE);
	    		SharedPreferences.Editor editor = babyPref.edit();
				// Each click stores the checkbox's new state under "Init Show".
				editor.putBoolean("Init Show", dispBox.isChecked());
				editor.commit();
	    	}
	    	break;
	    	case R.id.babybirth: {
	    		// The picker opens on today's date, not on the stored birth date.
	    		Calendar today = Calendar.getInstance();
	    		new DatePickerDialog(context, this, today.get(Calendar.YEAR),
	    				today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
	    	}
	    	break;
	    	case R.id.baby_img: {
	    		Intent intent = new Intent();
				intent.setClass(context, FileExplorer.class);
				Bundle bundle = new Bundle();
				// Request code 50 sends the chosen file back to the host activity's
				// onActivityResult; this case then falls through to default, which only breaks.
				bundle.putString("path", DiaryUtils.externalRoot);
				bundle.putInt("files format", 1);
				intent.putExtras(bundle);
				((Activity)context).startActivityForResult(intent, 50);
	    	}
	    	default:
	    		break;
	    	}
			
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int monthDay) {
		// DatePicker months run 0 to 11, hence the +1; year 2011, month 4, day 2 becomes
		// "20110502".
		birthEdit.setText(String.format("%04d%02d%02d", year, month + 1, monthDay));
	}
}
