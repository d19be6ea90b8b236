/*
 * Holds one activity-feed entry mapped from JSON keys onto persisted fields, with id flagged
 * unique for the mapper. The remaining fields carry class, standard, subject and content ids, link
 * addresses, an access key and the entry's type and date as received.
 */
package com.velvobex.model;

import com.telvirix.activerecords.ActiveRecordBase;
import com.telvirix.modelmapper.ModelMapper;

public class LatestFeedInfo extends ActiveRecordBase {
    /**
     * Flagged IsUnique, the only unique key in this record.
     */
    @ModelMapper(JsonKey = "id", IsUnique = true)
    public int id = 0;

    @ModelMapper(JsonKey = "class_id")
    public int Class_Id = 0;


    @ModelMapper(JsonKey = "standard_id")
    public int Standard_Id = 0;

    @ModelMapper(JsonKey = "activity")
    public String Activity = "";

    @ModelMapper(JsonKey = "url")
    public String Url = "";

    @ModelMapper(JsonKey = "add_date")
    public String addDate = "";

    @ModelMapper(JsonKey = "subject_id")
    public int Subject_Id = 0;

    @ModelMapper(JsonKey = "content_id")
    public int Content_id = 0;

    @ModelMapper(JsonKey = "redirect_url")
    public String RedirectUrl = "";

    @ModelMapper(JsonKey = "type")
    public String Type = "";

    @ModelMapper(JsonKey = "absolute_url")
    public String absolute_url = "";

    @ModelMapper(JsonKey = "doc_id")
    public String doc_id = "";

    @ModelMapper(JsonKey = "access_key")
    public String access_key = "";
}
