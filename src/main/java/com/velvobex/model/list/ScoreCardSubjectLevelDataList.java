/*
 * Turns score card JSON into stored rows and reads them back by title, with no network call. Each
 * parser walks a "data" array, maps each entry through ModelMapHelper and saves it tagged with a
 * title. The subject parser saves a ScoreCardInfo for each entry and then tags that entry's nested
 * rows with the entry's subject name. The static reader returns the SubjectLevelScoreCardData rows
 * for a given title.
 */
package com.velvobex.model.list;

import app.tga.VelvoBexApplication;

import com.velvobex.model.BaseModel;
import com.velvobex.model.ScoreCardInfo;
import com.velvobex.model.SubjectLevelScoreCardData;
import com.telvirix.activerecords.ActiveRecordException;
import com.telvirix.activerecords.CamelNotationHelper;
import com.telvirix.modelmapper.ModelMapHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreCardSubjectLevelDataList extends BaseModel<SubjectLevelScoreCardData>{


    public ScoreCardSubjectLevelDataList() {
        super(SubjectLevelScoreCardData.class);
    }


    public static void clearDB() {
        ScoreCardSubjectLevelDataList list = new ScoreCardSubjectLevelDataList();
        list.ClearDB(SubjectLevelScoreCardData.class);
    }


    /**
     * Every entry of "data" is saved with the given title. A JSON or save exception stops the
     * loop, and the rows saved before it stay stored.
     */
    public void parseDataforfltandAimt(JSONObject obj,String title) {
        try {

            JSONArray test_data = obj.getJSONArray("data");
            for (int i = 0; i < test_data.length(); i++) {
                JSONObject deatil = test_data.getJSONObject(i);
                ModelMapHelper<SubjectLevelScoreCardData> testdetailsmapper = new ModelMapHelper<SubjectLevelScoreCardData>();
                SubjectLevelScoreCardData info = testdetailsmapper.getObject(SubjectLevelScoreCardData.class, deatil);
                if (info != null)
                {
                    info.Title = title;
                    info.save();
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (ActiveRecordException e) {
            e.printStackTrace();
        }
    }

    /**
     * This handles two levels. For example, an entry with subject_name "Physics" is saved under
     * the given title, and each row in its own "data" array is saved with Title "Physics". A
     * nested row is saved only when its parent entry mapped to a non-null object.
     */
    public void parseDataforSubject(JSONObject obj, String title){

        try {
            JSONArray test_data = obj.getJSONArray("data");
            for (int i = 0; i < test_data.length(); i++) {
//test detail
                JSONObject deatil = test_data.getJSONObject(i);
                ModelMapHelper<ScoreCardInfo> subjects = new ModelMapHelper<ScoreCardInfo>();
                ScoreCardInfo s_info = subjects.getObject(ScoreCardInfo.class, deatil);
                if(s_info!=null)
                {
                    s_info.Title = title;
                    s_info.save();
                }

                // Every outer entry must have its own "data" array. If one is missing, the
                // JSONException ends parsing after that entry's ScoreCardInfo was already saved.
                JSONArray sub_arr = deatil.getJSONArray("data");
                for (int j=0;j<sub_arr.length();j++)
                {
                    JSONObject sub = sub_arr.getJSONObject(j);
                    ModelMapHelper<SubjectLevelScoreCardData> testdetailsmapper = new ModelMapHelper<SubjectLevelScoreCardData>();
                    SubjectLevelScoreCardData info = testdetailsmapper.getObject(SubjectLevelScoreCardData.class, sub);
                    if (info != null && s_info != null)
                    {
                        info.Title = s_info.subject_name;
                        info.save();
                    }
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (ActiveRecordException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new list in every case, which is empty when no rows match or the query fails.
     */
    public static  ArrayList<SubjectLevelScoreCardData> getSocreCardDataByTitle(String title){
        ArrayList<SubjectLevelScoreCardData> m_list = new ArrayList<SubjectLevelScoreCardData>();
        try{
            List<SubjectLevelScoreCardData> lst = VelvoBexApplication.Connection().find(SubjectLevelScoreCardData.class, CamelNotationHelper.toSQLName("Title") + "=?", new String[] {title });
            if (lst != null && lst.size() > 0)
            {
                m_list = new ArrayList<SubjectLevelScoreCardData>(lst);
            }
        } catch (ActiveRecordException e) {
            e.printStackTrace();
        }
        return m_list;
    }

}
