/*
 * Detail screen for one topic: it reads the TopicName extra, shows it as the action bar title and
 * in txtTopicName, and makes the related video, notes and test rows clickable. The action bar
 * field is set in BaseActivity.onCreate, so super.onCreate must run before it is used.
 */
package app.tga;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AreaOfImprovementsDetailsActivity extends BaseActivity implements
		View.OnClickListener {

	TextView txtTopicName, txtMyAvg, txtCalssAvg, txtTopicSummary;
	RelativeLayout rlRelatedVideo, rlRelatedNote, rlRelatedTest;

	String TopicName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.area_of_improvements_details);

		Bundle b = getIntent().getExtras();
		// Without extras or without the TopicName key, the title stays the empty string.
		if (b != null) {
			if (b.containsKey("TopicName"))
				TopicName = b.getString("TopicName");
		}

		action.setTitle(TopicName);
		action.setHomeButtonEnabled(true);
		action.setDisplayHomeAsUpEnabled(true);

		txtTopicName = (TextView) findViewById(R.id.txtTopicName);
		txtMyAvg = (TextView) findViewById(R.id.txtMyAvg);
		txtCalssAvg = (TextView) findViewById(R.id.txtClassAvg);
		txtTopicSummary = (TextView) findViewById(R.id.txtTopicSummary);

		rlRelatedVideo = (RelativeLayout) findViewById(R.id.rlRelatedVideo);
		rlRelatedNote = (RelativeLayout) findViewById(R.id.rlRelatedNotes);
		rlRelatedTest = (RelativeLayout) findViewById(R.id.rlRelatedTest);

		rlRelatedVideo.setOnClickListener(this);
		rlRelatedNote.setOnClickListener(this);
		rlRelatedTest.setOnClickListener(this);

		txtTopicName.setText(TopicName);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(rlRelatedVideo)) {

		} else if (v.equals(rlRelatedNote)) {

		} else if (v.equals(rlRelatedTest)) {

		}
	}
}
