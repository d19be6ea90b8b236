/*
 * Lists per-subject scorecards: onCreate shows progress and starts ScoreCardSubjectLevelList.load,
 * and the result arrives in ModelLoaded or ModelLoadFailedWithError. A loaded list is shown
 * through SubjectListAdapter, one row per subject labelled with its title and completed count over
 * total tests. Tapping a row opens FLTScorecardListActivity for the two full-length and mock test
 * titles and ScorecardActivity for any other, passing the title as the "test_type" extra.
 */
package app.tga;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvobex.model.ModelDelegates;
import com.velvobex.model.SubjectLevelScoreCard;
import com.velvobex.model.list.ScoreCardSubjectLevelList;
import com.telvirix.common.Utils;

import java.util.ArrayList;

public class ScoreCardSubjectsActivity extends BaseActivity implements ModelDelegates.ModelDelegate<SubjectLevelScoreCard> {

    ListView m_subjectListView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subjectlist_activity);
        action.setTitle("Scorecard");
        action.setHomeButtonEnabled(true);
        action.setDisplayHomeAsUpEnabled(true);
        m_subjectListView = (ListView) findViewById(R.id.lstSubject);
        ScoreCardSubjectLevelList list = new ScoreCardSubjectLevelList();
        try {
        	showProgress();
            list.load(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Utils.StartTracker(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Utils.StopTracker(this);
    }

    @Override
    public void ModelLoaded(ArrayList<SubjectLevelScoreCard> list) {
        hideProgress();
        // A null or empty list sets no adapter, so the list stays blank with no message.
        if (list != null && list.size() > 0) {
            SubjectListAdapter adapter = new SubjectListAdapter(list);
            m_subjectListView.setAdapter(adapter);
        }
    }

    @Override
    public void ModelLoadFailedWithError(String error) {
        hideProgress();
        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
    }

    class SubjectListAdapter extends BaseAdapter {
        /**
         * The empty default is replaced by the constructor's list, which the adapter uses as
         * given.
         */
        ArrayList<SubjectLevelScoreCard> m_list = new ArrayList<SubjectLevelScoreCard>();

        public SubjectListAdapter(ArrayList<SubjectLevelScoreCard> list) {
            m_list = list;
        }

        @Override
        public int getCount() {
            return m_list.size();
        }

        @Override
        public Object getItem(int position) {
            return m_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            // A fresh holder is made on every call but kept only for newly inflated rows; recycled
            // rows reuse the holder stored in their tag, whose fields were filled when the row was
            // inflated.
            ViewHolder holder = new ViewHolder();
            if (rowView == null) {
                rowView = ScoreCardSubjectsActivity.this.getLayoutInflater().inflate(R.layout.subject_item, null);
                rowView.setTag(holder);
                holder.txtSubjectName = (TextView) rowView.findViewById(R.id.txtSubjectName);
                holder.llSubjectItem = (RelativeLayout) rowView.findViewById(R.id.llSubjectItem);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }

            SubjectLevelScoreCard subject = m_list.get(position);
            // Row label example: Title "Maths", completed 4, total_tests 10 gives "Maths  (4/10)",
            // with two spaces before the parenthesis.
            holder.txtSubjectName.setText(subject.Title + "  (" + subject.completed + "/" + subject.total_tests + ")");

            // The listener is set again on every bind, so a recycled row opens the subject now
            // shown in it.
            holder.llSubjectItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i;
                    if (subject != null) {
                        // Titles match ignoring case; both special test types open the same list
                        // screen, and every other title opens ScorecardActivity, each receiving
                        // the title as test_type.
                        if (subject.Title.equalsIgnoreCase("Full Length Test (FLT)")) {
                            i = new Intent(ScoreCardSubjectsActivity.this, FLTScorecardListActivity.class);
                            i.putExtra("test_type", subject.Title);
                            startActivity(i);
                        }
                        else if (subject.Title.equalsIgnoreCase("All India Mock Test (AIMT)")) {
                            i = new Intent(ScoreCardSubjectsActivity.this, FLTScorecardListActivity.class);
                            i.putExtra("test_type", subject.Title);
                            startActivity(i);
                        }
                        else {
                            i = new Intent(ScoreCardSubjectsActivity.this, ScorecardActivity.class);
                            i.putExtra("test_type", subject.Title);
                            startActivity(i);
                        }
                    }
                }
            });

            return rowView;
        }
    }

    /**
     * Static, so it holds no reference to the activity; there is one per inflated row, kept in the
     * row's tag.
     */
    public static class ViewHolder {
        TextView txtSubjectName;
        RelativeLayout llSubjectItem;
    }

}
