/*
 * Describes one chapter row that is mapped from JSON and kept in the local store. Its notes and
 * videos are loaded as separate lists keyed by this chapter's id.
 */
package com.velvobex.model;

import com.velvobex.model.list.NoteList;
import com.velvobex.model.list.VideoList;
import com.telvirix.activerecords.ActiveRecordBase;
import com.telvirix.modelmapper.ModelMapper;

public class ChapterInfo extends ActiveRecordBase {
    @ModelMapper(JsonKey = "id", IsUnique = true)
    public int Chap_ID = 0;
    @ModelMapper(JsonKey = "chapter_no")
    public int Chapter_no = 0;
    @ModelMapper(JsonKey = "chapter")
    public String Chapter = "";
    @ModelMapper(JsonKey = "summary")
    public String Summary = "";
    @ModelMapper(JsonKey = "standard_id")
    public int Standard_id = 0;
    @ModelMapper(JsonKey = "subject_id")
    public int Subject_id = 0;
    @ModelMapper(JsonKey = "class_id")
    public int Class_id = 0;
    @ModelMapper(JsonKey = "added_by")
    public int Added_by = 0;
    @ModelMapper(JsonKey = "updated_by")
    public int Updated_by = 0;
    @ModelMapper(JsonKey = "deleted")
    public int Deleted = 0;
    @ModelMapper(JsonKey = "enable")
    public int Enable = 0;
    @ModelMapper(JsonKey = "slug")
    public int Slug = 0;
    @ModelMapper(JsonKey = "position")
    public int Position = 0;
    @ModelMapper(JsonKey = "standard")
    public int Standard = 0;
    @ModelMapper(JsonKey = "subject")
    public String Subject = "";
    /**
     * Add_date and Update_date start as null, unlike the other string fields, which start empty.
     */
    @ModelMapper(JsonKey = "add_date")
    public String Add_date;
    @ModelMapper(JsonKey = "update_date")
    public String Update_date;
    @ModelMapper(JsonKey = "videos_count")
    public int videos_count=0;
    @ModelMapper(JsonKey = "notes_count")
    public int notes_count=0;


    /**
     * Builds a fresh NoteList and fills it from the local store for this chapter. Each call
     * queries again and returns a new list.
     */
    public NoteList LoadNotes() {
        NoteList list = new NoteList();
        list.loadFromDB(Chap_ID);

        return list;
    }

    /**
     * Same pattern as LoadNotes, but for videos.
     */
    public VideoList LoadVideos() {
        VideoList list = new VideoList();
        list.loadFromDB(Chap_ID);
        return list;
    }
}
