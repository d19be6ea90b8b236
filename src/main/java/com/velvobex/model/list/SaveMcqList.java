/*
 * Sends a student's answers for one quiz to the "save-mcq" service as a POST with JSON built from
 * the quiz id. The quiz id and completed flag are kept from the request so that CallFinish can
 * decide whether the stored answers for that quiz may be deleted. Online success always deletes
 * them. An offline success deletes them only when the quiz was marked completed.
 */
package com.velvobex.model.list;

import com.velvobex.model.AnswerInfo;
import com.velvobex.model.ModelDelegates;
import com.velvobex.model.helper.ServiceHelper;
import com.velvobex.model.helper.ServiceResponse;
import com.telvirix.activerecords.ActiveRecordException;
import com.telvirix.common.JsonCreator;

import java.util.ArrayList;

public class SaveMcqList implements ServiceHelper.ServiceHelperDelegate {

    public ModelDelegates.SaveMcqDelegate m_delegate=null;
    /**
     * These hold the request values that the asynchronous CallFinish needs.
     */
    int iscompleted = 0;int quiz_id=0;

    public void sendSaveMcqList(ModelDelegates.SaveMcqDelegate delegate,int quize_id,String starttime, String endTime,int student_id,int completed)throws Exception {
        if (delegate == null) {
            throw new Exception("Delegate could not be null.");
        }
        m_delegate = delegate;
        iscompleted = completed;
        quiz_id = quize_id;

        ServiceHelper helper = new ServiceHelper("save-mcq", ServiceHelper.RequestMethod.POST);
        helper.addParam("start_time", starttime);
        helper.addParam("end_time", endTime);
        helper.addParam("test_id", quize_id);
        helper.addParam("completed", completed);
        helper.addParam("student_id", student_id);
        // The answer payload is built at send time from the stored answers of this quiz id, before
        // any deletion can happen.
        helper.addParam("mcq_json",JsonCreator.createJson(quize_id));
        helper.setTAG("save-mcq");
        helper.call(this);
    }

    @Override
    public void CallFinish(ServiceResponse res) {
        if (!res.isError()) {

            // When the response is flagged offline, the answers are kept unless the quiz was
            // completed (completed == 1).
            if (res.isOffline) {
                if(iscompleted == 1){
                    try {
                        ArrayList<AnswerInfo> list = AnswerInfo.getAllAnswerByQuizId(quiz_id);
                        if(list.size()>0){
                            for (AnswerInfo answerInfo : list) {
                                answerInfo.delete();
                            }
                        }
                    } catch (ActiveRecordException e) {
                        e.printStackTrace();
                    }
                }
            }else{
                try {
                    ArrayList<AnswerInfo> list = AnswerInfo.getAllAnswerByQuizId(quiz_id);
                    if(list.size()>0){
                        for (AnswerInfo answerInfo : list) {
                            answerInfo.delete();
                        }
                    }
                } catch (ActiveRecordException e) {
                    e.printStackTrace();
                }
            }
            // The success message is passed on only after any deletion has run. A failed deletion
            // is only printed.
            m_delegate.SaveMcqSuccessfully(res.GetSuccessMessage());
        } else {
            m_delegate.SaveMcqFailedWithError(res.ErrorMessage);
        }
    }

    @Override
    public void CallFailure(String ErrorMessage) {
        // The stored answers are kept, as after an error response, so they can be sent again.
        m_delegate.SaveMcqFailedWithError(ErrorMessage);
    }
}
