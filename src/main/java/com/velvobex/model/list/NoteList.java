/*
 * Loads the notes of one chapter, serving locally stored NoteInfo rows when they exist and are
 * still fresh, and otherwise asking the "load-notes" service. The delegate kept by load is the
 * shared state that the asynchronous CallFinish later reports to. CallFinish maps each returned
 * note, saves it locally and then delivers the whole list, so every later load can start from the
 * stored rows.
 */
package com.velvobex.model.list;

import app.tga.VelvoBexApplication;

import com.velvobex.model.BaseModel;
import com.velvobex.model.ModelDelegates;
import com.velvobex.model.NoteInfo;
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

public class NoteList extends BaseModel<NoteInfo> implements ServiceHelper.ServiceHelperDelegate {

    private ModelDelegates.ModelDelegate<NoteInfo> m_delegate = null;

    public NoteList() {
        super(NoteInfo.class);
    }

    /**
     * The delegate must be set before any request starts, because CallFinish reports only to the
     * stored m_delegate. On a fresh page, rows found by loadFromDB are returned without a network
     * call.
     */
    public void load(int start, int limit, int chapter_id,boolean isFromMore ,ModelDelegates.ModelDelegate<NoteInfo> delegate)throws Exception{
        if(delegate == null){
            throw new Exception("Delegate can not be null.");
        }
        m_delegate = delegate;
        loadFromDB(chapter_id);
        // When paging for more, the stored rows are discarded so that the check below always sends
        // a request for the given start and limit.
        if (isFromMore) {
            m_modelList = null;
        }
        // loadFromDB sets the list only when rows are found. With no rows, m_modelList keeps
        // whatever it held before this call.
        if(m_modelList != null && !shouldLoadNewData()){
            m_delegate.ModelLoaded(m_modelList);
        }else{
            if (NetworkConnectivity.isConnected()) {
                ServiceHelper helper = new ServiceHelper("load-notes");
                helper.addParam("chapter_id", chapter_id);
                helper.addParam("start", start);
                helper.addParam("limit", limit);
                helper.call(this);
            }else{
                m_delegate.ModelLoadFailedWithError("Please check your internet connection");
            }
        }
    }

    public static void clearDB(){
        NoteList list = new NoteList();
        list.ClearDB(NoteInfo.class);
    }



    /**
     * Failures are logged and not thrown, so a failed query looks the same as an empty result. In
     * both cases the current list is left as it was.
     */
    public void loadFromDB(int chap_id){
        try {
            List<NoteInfo> list = VelvoBexApplication.Connection().findByColumn(NoteInfo.class, CamelNotationHelper.toSQLName("Chapter_id"),String.valueOf(chap_id));
            if (list != null && list.size() > 0) {
                m_modelList = new ArrayList<NoteInfo>(list);
            }
        } catch (Exception e) {
            Utils.LogException(e);
        }
    }

    @Override
    public void CallFinish(ServiceResponse res) {
        // A fresh list is built for every response. If a JSONException stops the loop, the notes
        // parsed so far still reach ModelLoaded below.
        m_modelList = new ArrayList<NoteInfo>();

        try {
            if (!res.isError()) {
                JSONArray notelist =  new JSONObject(res.RawResponse).getJSONArray("NoteList");
                for (int i = 0; i < notelist.length(); i++)
                {
                    JSONObject data = notelist.getJSONObject(i);
                    if (data != null)
                    {
                        JSONObject chapter = data.getJSONObject("Data");

                        ModelMapHelper<NoteInfo> mapper = new ModelMapHelper<NoteInfo>();
                        NoteInfo info = mapper.getObject(NoteInfo.class, chapter);
                        if (info != null) {
                            try {
                                // The note returned by isExists is the one that is saved and
                                // listed. A failed save is only printed, and the note is still
                                // added.
                                info = isExists(info);
                                info.save();
                            } catch (ActiveRecordException e) {
                                e.printStackTrace();
                            }
                            m_modelList.add(info);
                        }
                    }
                }
                // The freshness timestamp moves only when the whole array was parsed. A
                // JSONException jumps past this line.
                updateCurrentTimestampLoaded();
            } else {
                if (m_delegate != null) {
                    m_delegate.ModelLoadFailedWithError(res.getErrorMessage());
                }
                // Returning here keeps an error response from also triggering ModelLoaded.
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
    }

    /**
     * Runs the same chapter query as loadFromDB but touches no instance state. It always returns a
     * list, which is empty when there are no rows or the query fails.
     */
    public static ArrayList<NoteInfo> getnotesByChapId(int chap_id){
        ArrayList<NoteInfo> m_list = new ArrayList<NoteInfo>();
        try
        {
            List<NoteInfo> list = VelvoBexApplication.Connection().findByColumn(NoteInfo.class, CamelNotationHelper.toSQLName("Chapter_id"),String.valueOf(chap_id));
            if (list != null && list.size() > 0)
            {
                m_list = new ArrayList<NoteInfo>(list);
            }
        }
        catch (Exception e)
        {
            Utils.LogException(e);
        }
        return m_list;
    }
}
