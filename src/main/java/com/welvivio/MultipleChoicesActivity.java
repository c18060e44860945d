package com.welvivio;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.welvivio.adapter.ChoicesAdapter;
import com.welvivio.utils.Constants;

/**
 * Activity which displays all the options of a multiple choice question.
 *
 */
public class MultipleChoicesActivity extends BaseActivity {
	private String heading;
	private String selectedOption;
	private String[] optionsList;
	private ListView answersList;
	private TextView questionText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multiple_choice);
		Bundle extras = getIntent().getExtras();
		
		// Extras may be absent. Then heading and selectedOption stay null, the question text is
		// set to null, and no option is marked.
		if(extras != null){
			heading = extras.getString(Constants.INTENT_OPTIONS_HEADING);
			selectedOption = extras.getString(Constants.INTENT_SELECTED_OPTION);
		}
		/*
		 * Getting options from the intent.
		 */
		optionsList = getIntent().getStringArrayExtra(Constants.INTENT_OPTIONS);
		setupActionBar();
		answersList = (ListView) findViewById(R.id.answers_list);
		questionText = (TextView) findViewById(R.id.question_txt);
		questionText.setText(heading);
		ChoicesAdapter choicesAdapter = new ChoicesAdapter(this, R.layout.choices_adapter_layout, optionsList);
		/*
		 * If option is already selected the set it to selected.
		 */
		choicesAdapter.setSelectedOption(selectedOption);
		// The adapter gets the current selection before it is attached, so the list first draws
		// with that option already marked.
		answersList.setAdapter(choicesAdapter);
		answersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				/*
				 * Whenever an option is selected then added the selected option to the intent.
				 */
				String result = (String) parent.getItemAtPosition(position);
				Intent intent = new Intent();
				intent.putExtra(Constants.INTENT_SELECTED_OPTION, result);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	
	/**
	 * This method sets customized action bar for current activity.
	 */
	private void setupActionBar(){
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);
		View customNotificationLayout = mInflater.inflate(
				R.layout.html_page_actionbar_layout, null);
		mActionBar.setCustomView(customNotificationLayout);
		mActionBar.setDisplayShowCustomEnabled(true);
		ImageButton backButton = (ImageButton) customNotificationLayout.findViewById(R.id.btn_Left);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back ends with RESULT_CANCELED and no data intent.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		/*
		 * Making text view in action bar invisible.
		 */
		View mActionBarTitle = findViewById(R.id.text);
		mActionBarTitle.setVisibility(View.INVISIBLE);
	}
	
}
