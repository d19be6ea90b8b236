/*
 * Shows one tab of an answer book: the quiz answers whose status matches the tab's title.
 * newInstance packs title, quiz id, chapter number and the graph flag into the arguments.
 * onCreateView reads them back, loads the answers by chapter and quiz or by quiz alone, and
 * filters them. It then either attaches an AnswerBookAdapter or shows a message. The adapter
 * renders each answer into a row whose views are cached in a ViewHolder, resetting every toggled
 * view so recycled rows carry nothing over.
 */
package com.velvobex.swipytab;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.tga.R;

import com.velvobex.model.AnswerBookInfo;
import com.telvirix.common.Utils;

import java.util.ArrayList;

public class SwipeyTabFragment extends Fragment{
	
	ListView lstAnswerBooklist;
	TextView txtMessage;
	/**
	 * Both stay 0 when the arguments lack them; Bundle.getInt also falls back to 0 for a missing
	 * Q_ID.
	 */
	int quizId = 0,chap_no=0;
	boolean isFromGraph = false;

	/**
	 * Set by newInstance and again in onCreateView, so a fragment the system restores has the
	 * Activity showing it.
	 */
	Activity activity;
	
	AnswerBookAdapter adapter = null;

	/**
	 * The Activity is kept in the field, not in the arguments Bundle.
	 */
	public static Fragment newInstance(String title, int q_id,int chap_no,boolean isFromgraph,Activity act) {
		// The title picks which status the tab filters on, while Q_ID, chap_no and isFromGraph
		// choose the query.
		final SwipeyTabFragment f = new SwipeyTabFragment();

		final Bundle args = new Bundle();
		args.putString("title", title);
		args.putInt("Q_ID", q_id);
		args.putInt("chap_no", chap_no);
		args.putBoolean("isFromGraph", isFromgraph);
		f.setArguments(args);
		
		f.activity = act;

		return f;
	}
	
	  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b)
	  {
	    final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.answerbook, null);
	    activity = getActivity();

	    lstAnswerBooklist = (ListView) root.findViewById(R.id.lstAnswerBook);
	    txtMessage = (TextView) root.findViewById(R.id.txtMessage);
	    // Defaults to empty, which falls through to the "Not answered" filter.
	    String title="";
		Bundle args = getArguments();
		if(args != null)
		{
			quizId = args.getInt("Q_ID");
			// containsKey keeps the field defaults when a key is absent.
			if(args.containsKey("chap_no"))
				chap_no = args.getInt("chap_no");
			if(args.containsKey("isFromGraph"))
				isFromGraph = args.getBoolean("isFromGraph");
			if(args.containsKey("title"))
				title = args.getString("title");
		}
	    
		ArrayList<AnswerBookInfo> m_list;
		// The graph entry narrows by chapter and quiz; otherwise every answer of the quiz is
		// loaded.
		if(isFromGraph)
			m_list = AnswerBookInfo.getAnswerBookListByChapterId(chap_no, quizId);
		else
			m_list = AnswerBookInfo.getAnswerBookListByQuizId(quizId);
		
		// Collects only the entries whose status matches the chosen tab.
		ArrayList<AnswerBookInfo> m_answerArray = new ArrayList<AnswerBookInfo>();
		// Case-insensitive match, so "correct" or "CORRECT" also selects this branch.
		if(title.equalsIgnoreCase("Correct"))
		{
			for(AnswerBookInfo a:m_list)
			{
				// Every entry must have a non-null answer_status, which is compared
				// case-insensitively.
				if(a.answer_status.equalsIgnoreCase("Correct answered"))
				{
					m_answerArray.add(a);
				}
			}
			
			// With no matches no adapter is set, and the message is shown instead.
			if(m_answerArray.size()>0)
			{
				adapter = new AnswerBookAdapter(m_answerArray, activity);
				lstAnswerBooklist.setAdapter(adapter);
				txtMessage.setVisibility(View.GONE);
			}
			else
			{
				txtMessage.setVisibility(View.VISIBLE);
				txtMessage.setText("Sorry we do not have any correct question.");
			}
		}
		else if(title.equalsIgnoreCase("Wrong"))
		{
			for(AnswerBookInfo a:m_list)
			{
				if(a.answer_status.equalsIgnoreCase("Wrong answered"))
				{
					m_answerArray.add(a);
				}
			}
			
			if(m_answerArray.size()>0)
			{
				adapter = new AnswerBookAdapter(m_answerArray, activity);
				lstAnswerBooklist.setAdapter(adapter);
				txtMessage.setVisibility(View.GONE);
			}
			else
			{
				txtMessage.setVisibility(View.VISIBLE);
				txtMessage.setText("Sorry we do not have any wrong question.");
			}
		}
		else
		{
			// Any other title, including an empty one, shows unanswered questions.
			for(AnswerBookInfo a:m_list)
			{
				if(a.answer_status.equalsIgnoreCase("Not answered"))
				{
					m_answerArray.add(a);
				}
			}
			if(m_answerArray.size()>0)
			{
				adapter = new AnswerBookAdapter(m_answerArray, activity);
				lstAnswerBooklist.setAdapter(adapter);
				txtMessage.setVisibility(View.GONE);
			}
			else
			{
				txtMessage.setVisibility(View.VISIBLE);
				txtMessage.setText("Sorry we do not have any missed question.");
			}
		}
	    return root;
	  }
	  
		/**
		 * Binds a filtered answer list to rows, using the Activity passed in to inflate them.
		 */
		class AnswerBookAdapter extends BaseAdapter
		{
			ArrayList<AnswerBookInfo> m_list = new ArrayList<AnswerBookInfo>();
			Activity activity;
			
			public AnswerBookAdapter(ArrayList<AnswerBookInfo> list,Activity ac) 
			{
				m_list = list;
				activity = ac;
			}
			
			@Override
			public int getCount()
			{
				return m_list.size();
			}

			@Override
			public Object getItem(int position)
			{
				return m_list.get(position);
			}

			@Override
			public long getItemId(int position) 
			{
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent)
			{
				View rowView = convertView;
				// A fresh holder is made on each call but is kept only for new rows; recycled rows
				// swap in the one stored in their tag.
				ViewHolder holder = new ViewHolder();
				if (rowView == null)
				{
					rowView = activity.getLayoutInflater().inflate(R.layout.answerbook_item, null);
					// Tagging before filling works because the tag holds the same holder object
					// filled below.
					rowView.setTag(holder);
					
					holder.txtQue = (TextView)rowView.findViewById(R.id.txtQuestion);
					holder.txtQ = (TextView)rowView.findViewById(R.id.txtQ);
					holder.txtYourAns = (TextView)rowView.findViewById(R.id.txtYourAns);
					holder.txtCorrectAns = (TextView)rowView.findViewById(R.id.txtCorrectAns);
					holder.imgAnsGraph = (ImageView)rowView.findViewById(R.id.imgAnsBookGraph);
					holder.rlAnswerBookIntem = (RelativeLayout)rowView.findViewById(R.id.rlAnswerbook_item);
					holder.rlCorrectAns = (RelativeLayout)rowView.findViewById(R.id.rlC);
					holder.rlDescription = (RelativeLayout)rowView.findViewById(R.id.rlDescription);
					holder.txtAnsDescription = (TextView)rowView.findViewById(R.id.txtAnsDescription);
					holder.imgAnsDescription = (ImageView)rowView.findViewById(R.id.imgAnsDescription);
				}
				else
				{
					holder = (ViewHolder) rowView.getTag();
				}

				final AnswerBookInfo answer = m_list.get(position);
				
				// Numbers rows from 1, e.g. position 0 reads "Que 1. ".
				holder.txtQ.setText("Que "+(position+1)+". ");
				
				// A question of at most 2 characters counts as having no text, and the Base64
				// question_graph is decoded into the image instead. Both visibilities are set so a
				// recycled row shows only one of them.
				if(answer.question.length()>2)
				{
					holder.txtQue.setVisibility(View.VISIBLE);
					holder.imgAnsGraph.setVisibility(View.GONE);
					holder.txtQue.setText(answer.question);
				}
				else
				{
					holder.txtQue.setVisibility(View.GONE);
					holder.imgAnsGraph.setVisibility(View.VISIBLE);
					holder.imgAnsGraph.setImageBitmap(Utils.fromBase64(answer.question_graph,activity));
				}
				
				// Your answer appears only for correct or wrong statuses. Every other case writes
				// an empty string so a recycled row loses its old text.
				if(answer.your_answer != null)
				{
					if(answer.answer_status.equalsIgnoreCase("Correct answered"))
					{
						final String ans = answer.your_answer;
						holder.txtYourAns.setText(ans);
					}
					else if(answer.answer_status.equalsIgnoreCase("Wrong answered"))
					{
						final String ans = answer.your_answer;
						holder.txtYourAns.setText(ans);
					}
					else
					{
						final String ans = "";
						holder.txtYourAns.setText(ans);
					}
				}
				else
				{
					final String ans = "";
					holder.txtYourAns.setText(ans);
				}
				
				// Hidden when the user was right; otherwise it shows correct_answer.
				if(answer.answer_status.equalsIgnoreCase("Correct answered"))
				{
					holder.rlCorrectAns.setVisibility(View.GONE);
				}
				else
				{
					holder.rlCorrectAns.setVisibility(View.VISIBLE);
					holder.txtCorrectAns.setText(answer.correct_answer);
				}
				
				// The text description wins over answer_graph when both are present. With neither,
				// the whole description block is hidden.
				if((answer.answer_description != null && answer.answer_description.length()>0) || (answer.answer_graph != null && answer.answer_graph.length()>0))
				{
					if(answer.answer_description != null && answer.answer_description.length()>0)
					{
						holder.rlDescription.setVisibility(View.VISIBLE);
						holder.txtAnsDescription.setText(answer.answer_description);
						
						holder.txtAnsDescription.setVisibility(View.VISIBLE);
						holder.imgAnsDescription.setVisibility(View.GONE);
					}
					else if(answer.answer_graph != null && answer.answer_graph.length()>0)
					{
						holder.rlDescription.setVisibility(View.VISIBLE);
						
						holder.txtAnsDescription.setVisibility(View.GONE);
						holder.imgAnsDescription.setVisibility(View.VISIBLE);
						holder.imgAnsDescription.setImageBitmap(Utils.fromBase64(answer.answer_graph, activity));
					}
				}
				else
				{
					holder.rlDescription.setVisibility(View.GONE);		
				}
				
				holder.rlAnswerBookIntem.setOnClickListener(new View.OnClickListener()
				{	
					@Override
					public void onClick(View v)
					{
					}
				});

				return rowView;
			}
		}
		
		/**
		 * Caches a row's child views so getView skips findViewById on recycled rows.
		 */
		public static class ViewHolder 
		{
			TextView txtQ;
			TextView txtQue;
			TextView txtYourAns;
			TextView txtCorrectAns;
			ImageView imgAnsGraph;
			RelativeLayout rlAnswerBookIntem;
			RelativeLayout rlCorrectAns;
			RelativeLayout rlDescription;
			
			TextView txtAnsDescription;
			ImageView imgAnsDescription;
		}
}
