/*
 * Loads the question bank for a test or for a set of chapters, using stored QuestionBankInfo rows
 * when they are fresh and otherwise one of two services. On a successful response, CallFinish
 * clears the stored questions, saves each mapped question, and restores the student's earlier
 * answers as AnswerInfo rows while an appeared quiz is not yet completed. After the response is
 * handled, LoadImages fetches question images one after another and hands the list to the delegate
 * partway through. The quiz id, delegate and activity set by load are read later by these
 * callbacks.
 */
package com.velvobex.model.list;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import app.tga.VelvoBexApplication;

import com.velvobex.model.AnswerInfo;
import com.velvobex.model.BaseModel;
import com.velvobex.model.ModelDelegates;
import com.velvobex.model.QuestionBankInfo;
import com.velvobex.model.QuizInfo;
import com.velvobex.model.UserInfo;
import com.velvobex.model.helper.ServiceHelper;
import com.velvobex.model.helper.ServiceResponse;
import com.telvirix.activerecords.ActiveRecordException;
import com.telvirix.activerecords.CamelNotationHelper;
import com.telvirix.common.NetworkConnectivity;
import com.telvirix.common.Utils;
import com.telvirix.modelmapper.ModelMapHelper;
import com.telvirix.urlimageview.UrlImageViewCallback;
import com.telvirix.urlimageview.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionBankList extends BaseModel<QuestionBankInfo> implements ServiceHelper.ServiceHelperDelegate {
    /**
     * This is set by load and read in CallFinish, both to look up the quiz and to link restored
     * answers to it.
     */
    private int quiz_id = 0;
    private ModelDelegates.ModelDelegate<QuestionBankInfo> m_delegate = null;
    /**
     * This is only used to build throwaway ImageViews for the image preload, so it must be set
     * before LoadImages runs.
     */
    Activity activity;
    public QuestionBankList() {
        super(QuestionBankInfo.class);
    }

    /**
     * The activity is stored even when the method then throws for a null delegate.
     */
    public void load(Activity act,int start, int limit, ModelDelegates.ModelDelegate<QuestionBankInfo> delegate, int SubjectId, String ChapterNo, int test_id,int type)throws Exception{
     activity =act;
        if(delegate == null){
            throw new Exception("Delegate can not be null.");
        }
        quiz_id = test_id;
        m_delegate = delegate;

        // The list is cleared first so that a list from an earlier call is never served when this
        // query finds no rows.
        m_modelList = null;
        loadFromDB(SubjectId, ChapterNo);

        if(m_modelList != null && !shouldLoadNewData()){
            m_delegate.ModelLoaded(m_modelList);
        }else{
            if (NetworkConnectivity.isConnected()) {
                UserInfo info = UserInfo.getUser();
                ServiceHelper helper = null;

                // A type of 1 fetches by test id. Any other type fetches by standard, class,
                // subject and chapter numbers. Both requests send the student id, and both add
                // start and limit below.
                if(type == 1){
                    helper = new ServiceHelper("load-questionbank-linear");
                    helper.addParam("test_id", test_id);
                    helper.addParam("student_id",info.Login_Id);

                }else{
                    helper = new ServiceHelper("load-questionbank");
                    helper.addParam("standard_id", info.StandardId);
                    helper.addParam("class_id", info.ClassId);
                    helper.addParam("subject_id", SubjectId);
                    helper.addParam("chapter_no", ChapterNo);
                    helper.addParam("student_id",info.Login_Id);
                }

                helper.addParam("start", start);
                helper.addParam("limit", limit);
                helper.call(this);
            }else{
                m_delegate.ModelLoadFailedWithError("Please check your internet connection");
            }
        }
    }

    /**
     * Builds one IN placeholder per comma-separated chapter. For example, with "3, 5" and subject
     * 7, the clause gets "?,?" and args becomes {"3","5","7"}. The entries are trimmed, and the
     * subject id takes the last slot to match the trailing "=?".
     */
    public void loadFromDB(int subjectId, String chap_nos) {
        try {
            String[] chapters = chap_nos.split(",");
            StringBuilder placeholders = new StringBuilder();
            String[] args = new String[chapters.length + 1];
            for (int i = 0; i < chapters.length; i++) {
                if (i > 0) {
                    placeholders.append(",");
                }
                placeholders.append("?");
                args[i] = chapters[i].trim();
            }
            args[chapters.length] = String.valueOf(subjectId);

            String s = CamelNotationHelper.toSQLName("Chapter_no") + " IN (" + placeholders.toString() + ") AND " + CamelNotationHelper.toSQLName("Subject_id") + "=?";

            List<QuestionBankInfo> list = VelvoBexApplication.Connection().find(QuestionBankInfo.class, s, args);
            if (list != null && list.size() > 0) {
                m_modelList = new ArrayList<QuestionBankInfo>(list);
            }
        } catch (Exception e) {
            Utils.LogException(e);
        }
    }

    public static void clearDB() {
        QuestionBankList list = new QuestionBankList();
        list.ClearDB(QuestionBankInfo.class);
    }

    @Override
    public void CallFinish(ServiceResponse res) {
        m_modelList = new ArrayList<QuestionBankInfo>();

        try {
            if (!res.isError()) {
                // On success, the stored questions are emptied before the new ones are saved, so
                // only this response's questions remain in the table.
                clearDB();

                AnswerInfo.deleteAnserInfo();

                JSONArray questionbankList =  new JSONObject(res.RawResponse).getJSONArray("QuestionBankList");
                for (int i = 0; i < questionbankList.length(); i++)
                {
                    JSONObject data = questionbankList.getJSONObject(i);
                    if (data != null)
                    {
                        JSONObject question = data.getJSONObject("Data");

                        ModelMapHelper<QuestionBankInfo> mapper = new ModelMapHelper<QuestionBankInfo>();
                        QuestionBankInfo info = mapper.getObject(QuestionBankInfo.class, question);
                        if (info != null) {
                            // A question is numeric only when ul is non-empty and not "0"
                            // (ignoring case). So "10" gives true, while null, "" and "0" all give
                            // false.
                            if(info.ul!= null){
                                if(info.ul.length() >0 &&  !(info.ul.equalsIgnoreCase("0")) ){
                                    info.isNumeric = true;
                                }else{
                                    info.isNumeric = false;
                                }
                            }else{
                                info.isNumeric = false;
                            }
                            // The quiz is looked up again for every question. Answers already
                            // stored on the server are written back as AnswerInfo rows only while
                            // the student has appeared in the quiz and it is not completed.
                            QuizInfo quiz = QuizInfo.getQuizeByQuizId(quiz_id);

                            if(quiz.StudentAppear && quiz.completed == 0){
                                if(info.User_Ans != null && info.User_Ans.length()>0){
                                    AnswerInfo answer = VelvoBexApplication.Connection().newEntity(AnswerInfo.class);
                                    answer.answer = info.User_Ans;
                                    answer.isNumeric = info.isNumeric;
                                    answer.QueBankInfo_id = info.Que_id;
                                    answer.Quiz_id = quiz_id;
                                    answer.save();
                                }
                            }
                            try {
                                info = isExists(info);
                                info.save();
                            } catch (ActiveRecordException e) {
                                e.printStackTrace();
                            }
                            m_modelList.add(info);
                        }
                    }
                }
                // The freshness timestamp is updated only after every question was handled without
                // an exception.
                updateCurrentTimestampLoaded();
            } else {
                try {
                    // On an error response, the calling thread waits five seconds before the
                    // delegate is told.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (m_delegate != null) {
                    m_delegate.ModelLoadFailedWithError(res.getErrorMessage());
                }
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ActiveRecordException e) {
            e.printStackTrace();
        }

        // LoadImages calls ModelLoaded part way through the preload. An empty list has nothing to
        // preload, so it is delivered here.
        if (m_delegate != null) {
            if (m_modelList.size() == 0)
                m_delegate.ModelLoaded(m_modelList);
            LoadImages(0);
        }
    }

    /**
     * m_delegate is non-null here, because load throws before any call is made without a delegate.
     */
    @Override
    public void CallFailure(String ErrorMessage) {
        m_delegate.ModelLoadFailedWithError(ErrorMessage);
    }

    // Preloads question images one after another; the delegate is notified once half the list is reached.
    public void LoadImages(final int index) {
        // For a question with an image, the next index is requested only from the onLoaded
        // callback, so images load one at a time. Questions without an image move on straight
        // away.
        if( index < m_modelList.size()){
            if(m_modelList.size() > index){
                final int final_index = index;
                QuestionBankInfo temp = m_modelList.get(index);
                if(temp.qimage != null && temp.qimage.length() > 0){
                    UrlImageViewHelper.setUrlDrawable(new ImageView(activity), temp.qimage, new UrlImageViewCallback() {
                        @Override
                        public void onLoaded(ImageView imageView, Drawable loadedDrawable, String url, boolean loadedFromCache) {
                            LoadImages(final_index + 1);
                        }
                    });
                }else{
                    LoadImages(index+1);
                }
            }

            // This fires once, when the index reaches size/2. For example, with 5 questions it
            // fires at index 2, and with 1 question at index 0. The remaining images keep loading
            // after the delegate has the list.
            if(index == (m_modelList.size()/2)){
                m_delegate.ModelLoaded(m_modelList);
            }
        }
    }
}
