/*
 * Describes one forum discussion entry mapped from JSON, and gives a lookup of its comments from
 * the local store. Comments are matched on their forum-question column.
 */
package com.velvobex.model;

import app.tga.VelvoBexApplication;

import com.telvirix.activerecords.ActiveRecordBase;
import com.telvirix.activerecords.CamelNotationHelper;
import com.telvirix.common.Utils;
import com.telvirix.modelmapper.ModelMapper;

import java.util.List;

public class DiscussionInfo extends ActiveRecordBase {
    /**
     * Maps the JSON "id" key and is the unique key.
     */
    @ModelMapper(JsonKey = "id", IsUnique = true)
    public int Discussion_ID = 0;
    @ModelMapper(JsonKey = "title")
    public String Title = "";
    @ModelMapper(JsonKey = "description")
    public String Description = "";
    @ModelMapper(JsonKey = "authorise")
    public int Authorise = 0;
    @ModelMapper(JsonKey = "login_id")
    public int Login_id = 0;
    @ModelMapper(JsonKey = "standard_id")
    public int Standard_id = 0;
    /**
     * Has no initializer, but as an int it still starts at 0.
     */
    @ModelMapper(JsonKey = "class_id")
    public int Class_id;
    @ModelMapper(JsonKey = "subject_id")
    public int Subject_id = 0;
    @ModelMapper(JsonKey = "add_date")
    public String add_date = "";
    @ModelMapper(JsonKey = "tags")
    public String Tags = "";
    @ModelMapper(JsonKey = "subject")
    public String Subject = "";

    /**
     * Static, so the caller passes the question id instead of this object's Discussion_ID. The
     * column name comes from CommentInfo's field name through CamelNotationHelper, and the id is
     * compared as a string. Any exception is logged and gives null, not an empty list.
     */
    public static List<CommentInfo> loadComments(int id) {
        List<CommentInfo> list = null;
        try {
            list = VelvoBexApplication
                    .Connection()
                    .findByColumn(
                            CommentInfo.class,
                            CamelNotationHelper.toSQLName("Forum_que_id"),
                            String.valueOf(id));
        } catch (Exception e) {
            Utils.LogException(e);
        }
        return list;
    }
}
