/*
 * Loads the MCQ quizzes for the current user, by subject or by quiz type, or a single quiz by id.
 * Stored QuizInfo rows are used only for a subject's first page. CallFinish saves each returned
 * quiz, stores its chapter numbers as a comma-joined string and hands the list to the delegate.
 * The loaded list is then kept in memory for filtering by subject or sorting by date.
 */
package com.velvobex.model.list;

import app.tga.VelvoBexApplication;

import com.velvobex.model.BaseModel;
import com.velvobex.model.ModelDelegates;
import com.velvobex.model.QuizInfo;
import com.velvobex.model.UserInfo;
import com.velvobex.model.helper.ServiceHelper;
import com.velvobex.model.helper.ServiceResponse;
import com.telvirix.activerecords.ActiveRecordException;
import com.telvirix.activerecords.CamelNotationHelper;
import com.telvirix.common.NetworkConnectivity;
import com.telvirix.common.Utils;
import com.telvirix.modelmapper.ModelMapHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizList extends BaseModel<QuizInfo> implements ServiceHelper.ServiceHelperDelegate {

    private ModelDelegates.ModelDelegate<QuizInfo> m_delegate = null;

    public QuizList() {
        super(QuizInfo.class);
    }

    /**
     * A subject id of 0 or a "more" request always goes to the network. Only a non-zero subject on
     * a first page reads the stored rows.
     */
    public void load(int start, int limit, int subject_id,int quiz_type ,boolean isFromMore, ModelDelegates.ModelDelegate<QuizInfo> delegate) throws Exception {
        if (delegate == null) {
            throw new Exception("Delegate can not be null.");
        }
        m_delegate = delegate;
        if (subject_id != 0) {
            if (isFromMore) {
                m_modelList = null;
            } else {
                loadFromDb(subject_id);
            }
        } else {
            m_modelList = null;
        }

        if (m_modelList != null && !shouldLoadNewData()) {
            m_delegate.ModelLoaded(m_modelList);
        } else {

            if (NetworkConnectivity.isConnected()) {
                UserInfo info = UserInfo.getUser();

                ServiceHelper helper = new ServiceHelper("load-mcq");
                helper.addParam("class_id", info.ClassId);
                helper.addParam("standard_id", info.StandardId);
                helper.addParam("student_id", info.Login_Id);

                // A non-zero quiz_type replaces the subject, start and limit parameters, so
                // quiz-type requests are not paged.
                if (quiz_type != 0) {
                    helper.addParam("quiz_type", quiz_type);
                } else {
                    helper.addParam("subject_id", subject_id);
                    helper.addParam("start", start);
                    helper.addParam("limit", limit);
                }
                helper.call(this);
            } else {
                m_delegate.ModelLoadFailedWithError("Please check your internet connection");
            }
        }
    }

    /**
     * This always asks the service, with no freshness check. The response goes through the same
     * CallFinish, so the delegate gets a list holding the returned quizzes.
     */
    public void loadQuiz(int quiz, ModelDelegates.ModelDelegate<QuizInfo> delegate) throws Exception {
        if (delegate == null) {
            throw new Exception("Delegate can not be null.");
        }
        m_delegate = delegate;

        if (NetworkConnectivity.isConnected()) {
            ServiceHelper helper = new ServiceHelper("load-mcq");
            helper.addParam("quiz_id", quiz);
            helper.call(this);
        } else {
            m_delegate.ModelLoadFailedWithError("Please check your internet connection");
        }
    }

    /**
     * When no rows are found, the list is set to null, which forces the network path in load. On
     * an ActiveRecordException the previous list is left unchanged.
     */
    public void loadFromDb(int subject_id) {

        try {
            List<QuizInfo> lst = VelvoBexApplication.Connection().find(QuizInfo.class, CamelNotationHelper.toSQLName("subject_id") + "=?", new String[]{String.valueOf(subject_id)});

            if (lst != null && lst.size() > 0) {
                m_modelList = new ArrayList<QuizInfo>(lst);
            } else
                m_modelList = null;
        } catch (ActiveRecordException e) {
            e.printStackTrace();
        }
    }


    public static void ClearDB() {
        QuizList list = new QuizList();
        list.ClearDB(QuizInfo.class);
    }


    @Override
    public void CallFinish(ServiceResponse res) {
        // A JSONException ends the loop early, but the quizzes parsed before it are still
        // delivered below.
        m_modelList = new ArrayList<QuizInfo>();

        try {
            if (!res.isError()) {

                JSONArray quizlist = new JSONObject(res.RawResponse).getJSONArray("QuizList");
                for (int i = 0; i < quizlist.length(); i++) {
                    JSONObject data = quizlist.getJSONObject(i);
                    if (data != null) {
                        JSONObject quiz = data.getJSONObject("Data");
                        ModelMapHelper<QuizInfo> mapper = new ModelMapHelper<QuizInfo>();
                        QuizInfo info = mapper.getObject(QuizInfo.class, quiz);
                        if (info != null) {
                            try {
                                info = isExists(info);
                                info.save();
                            } catch (ActiveRecordException e) {
                                e.printStackTrace();
                            }
                            m_modelList.add(info);
                        }

                        // The chapters are stored as one string. For example, chapter_no values
                        // "2" and "5" become "2,5", written through updateQuizinfo for the saved
                        // quiz's id.
                        if (info != null && quiz.has("Chapters")) {
                            JSONArray chap_numbers = quiz.getJSONArray("Chapters");
                            ArrayList<String> str = new ArrayList<String>();
                            for (int j = 0; j < chap_numbers.length(); j++) {
                                JSONObject detail = chap_numbers.getJSONObject(j);
                                String number = detail.getString("chapter_no");
                                str.add(number);
                            }
                            String s = Utils.Instance().join(str, ",");
                            QuizInfo.updateQuizinfo(s, info.id);
                        }
                    }
                }
                updateCurrentTimestampLoaded();
            } else {
                if (m_delegate != null) {
                    m_delegate.ModelLoadFailedWithError(res.getErrorMessage());
                }
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (m_delegate != null) {
            m_delegate.ModelLoaded(m_modelList);

        }
    }

    @Override
    public void CallFailure(String ErrorMessage) {
        m_delegate.ModelLoadFailedWithError(ErrorMessage);
    }

    /**
     * This needs a list that is already loaded, since it iterates m_modelList directly. Subjects
     * are compared ignoring case, and the result is a new list.
     */
    public ArrayList<QuizInfo> getMcqBySubject(String subject) {
        ArrayList<QuizInfo> m_list = new ArrayList<QuizInfo>();
        for (QuizInfo dis : m_modelList) {
            if (dis.subject.equalsIgnoreCase(subject)) {
                m_list.add(dis);
            }
        }
        return m_list;
    }

    /**
     * The list is sorted in place and the same object is returned, so the caller and this model
     * share the reordered list.
     */
    public ArrayList<QuizInfo> getMcqByDate(){
        Utils.Instance().sortMcqbyDate(m_modelList);
        return m_modelList;
    }
}
