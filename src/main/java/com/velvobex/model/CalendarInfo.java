/*
 * Holds one calendar event as a stored record that is also mapped to JSON by key. The event can be
 * read back from the local store by id, or sent to the remote "add-event" service with a callback
 * delegate. GetDate joins the stored date and time strings into a single Date. The service call
 * reads the current user, so a user must already be stored before SaveToService runs.
 */
package com.velvobex.model;

import app.tga.VelvoBexApplication;

import com.velvobex.model.helper.ServiceHelper;
import com.velvobex.model.helper.ServiceResponse;
import com.telvirix.activerecords.ActiveRecordBase;
import com.telvirix.activerecords.ActiveRecordException;
import com.telvirix.common.Utils;
import com.telvirix.modelmapper.ModelMapper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CalendarInfo extends ActiveRecordBase {
    /**
     * The unique key that is used both for JSON mapping and for the local findByID lookup.
     */
    @ModelMapper(JsonKey = "id", IsUnique = true)
    public int id = 0;
    @ModelMapper(JsonKey = "login_id")
    public int login_id = 0;
    @ModelMapper(JsonKey = "title")
    public String title = "";
    @ModelMapper(JsonKey = "description")
    public String description = "";
    @ModelMapper(JsonKey = "location")
    public String location = "";
    @ModelMapper(JsonKey = "start_date")
    public String start_date = "";
    @ModelMapper(JsonKey = "end_date")
    public String end_date = "";
    @ModelMapper(JsonKey = "start_time")
    public String start_time = "";
    @ModelMapper(JsonKey = "end_time")
    public String end_time = "";
    @ModelMapper(JsonKey = "repeated")
    public int repeated = 0;
    @ModelMapper(JsonKey = "repeat_period")
    public int repeat_period = 0;
    @ModelMapper(JsonKey = "reminder")
    public int reminder = 0;
    @ModelMapper(JsonKey = "seen")
    public int seen = 0;

    /**
     * Parses start_date and start_time, joined by a space, as month/day/year followed by a 12-hour
     * clock time with an AM/PM marker. The end fields are never read here.
     */
    public Date GetDate() {
        Date retval = null;
        try {
            // An empty or null start_date gives null without trying to parse. A parse failure is
            // logged and also gives null.
            if (start_date != null && start_date.length() > 0) {
                SimpleDateFormat dateformat = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
                retval = dateformat.parse(start_date + " " + start_time);
            }
        } catch (Exception ex) {
            Utils.LogException(ex);
        }

        return retval;
    }

    /**
     * Looks the record up in the local store by its unique id. It returns null when the lookup
     * throws, after printing the stack trace.
     */
    public static CalendarInfo getCalenderById(long id) {
        CalendarInfo info = null;
        try {
            info = VelvoBexApplication.Connection().findByID(
                    CalendarInfo.class, id);
        } catch (ActiveRecordException e) {
            e.printStackTrace();
        }
        return info;

    }

    /**
     * Sends the event to the service under the current user's login id. All values are sent as
     * given; ServiceHelper encodes them. A null location or description is sent as an empty
     * string, so both params are always present.
     */
    public static void SaveToService(final ModelDelegates.SaveDataDelegate<CalendarInfo> delegate,
                                     final CalendarInfo info, final String startTime, final String endTime) {
        // The student_id sent below comes from this stored user, not from info.login_id.
        final UserInfo user = UserInfo.getUser();

        ServiceHelper helper = new ServiceHelper("add-event");
        helper.addParam("student_id", user.Login_Id);
        helper.addParam("title", info.title);
        // The start and end times come from the method's parameters; the date and time fields on
        // info are not sent.
        helper.addParam("start_datetime", startTime);
        helper.addParam("end_datetime", endTime);
        if (info.location != null)
            helper.addParam("location", info.location);
        else
            helper.addParam("location", "");

        if (info.description != null)
            helper.addParam("description", info.description);
        else
            helper.addParam("description", "");

        helper.addParam("reminder", info.reminder);
        helper.addParam("repeat", info.repeated);

        // A service-level error and a transport failure both reach the delegate as
        // DataSavedFailedWithError. On success the delegate gets the same info object that was
        // passed in, not a record built from the reply.
        helper.call(new ServiceHelper.ServiceHelperDelegate() {

            @Override
            public void CallFinish(ServiceResponse res) {
                if (!res.isError())
                    delegate.DataSavedSuccessfully(info);
                else
                    delegate.DataSavedFailedWithError(res.getErrorMessage());
            }

            @Override
            public void CallFailure(String ErrorMessage) {
                delegate.DataSavedFailedWithError(ErrorMessage);
            }
        });
    }
}
