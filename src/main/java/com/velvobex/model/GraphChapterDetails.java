/*
 * Stores per-chapter score rows for a test and turns them into chart series, in the same layout as
 * the subject version. Each helper loads the rows for a test id, then emits the student's value
 * followed by the class's value per chapter. Labels here use the stored chapter_no rather than a
 * running counter, so the "Ch" numbers follow the data. Question counts are kept as strings and
 * converted before division.
 */
package com.velvobex.model;

import app.tga.VelvoBexApplication;

import com.telvirix.activerecords.ActiveRecordBase;
import com.telvirix.activerecords.ActiveRecordException;
import com.telvirix.activerecords.CamelNotationHelper;
import com.telvirix.common.Utils;
import com.telvirix.modelmapper.ModelMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GraphChapterDetails extends ActiveRecordBase {
    @ModelMapper(JsonKey = "chapter")
    public String chapter = "";

    @ModelMapper(JsonKey = "chapter_id")
    public int chapter_id = 0;

    @ModelMapper(JsonKey = "chapter_no")
    public int chapter_no = 0;

    /**
     * Stored as text, unlike the subject model's int; getValuesChaptersScore converts it with
     * Utils.ConvertToDouble before dividing.
     */
    @ModelMapper(JsonKey = "total_questions")
    public String total_questions = "";

    @ModelMapper(JsonKey = "total_right")
    public String total_right = "";

    @ModelMapper(JsonKey = "timespent")
    public String timespent = "";

    @ModelMapper(JsonKey = "class_total_questions")
    public String class_total_questions = "";

    @ModelMapper(JsonKey = "class_total_right")
    public String class_total_right = "";

    @ModelMapper(JsonKey = "class_timespent")
    public String class_timespent = "";

    @ModelMapper(JsonKey = "chapter_questions")
    public int chapter_questions = 0;

    @ModelMapper(JsonKey = "attended")
    public int attended = 0;

    @ModelMapper(JsonKey = "correct")
    public int correct = 0;

    @ModelMapper(JsonKey = "chapter_questions_mark")
    public String chapter_questions_mark = "";

    @ModelMapper(JsonKey = "attended_mark")
    public String attended_mark = "";

    @ModelMapper(JsonKey = "correct_mark")
    public String correct_mark = "0.0";

    @ModelMapper(JsonKey = "wrong_mark")
    public String wrong_mark = "0.0";

    /**
     * One of the fields without a ModelMapper key, together with Test_Id, wrong and missed;
     * Test_Id is the column getAllChaptersByTestId filters on.
     */
    public String missed_mark = "0.0";

    public int Test_Id = 0;

    public int wrong = 0;

    public int missed = 0;


    @ModelMapper(IsArray = true, JsonKey = "strength")
    public ArrayList<String> strengths;

    @ModelMapper(IsArray = true, JsonKey = "weakness")
    public ArrayList<String> weakness;


    /**
     * Copies the matching rows into a new list; no match or an ActiveRecordException leaves it
     * empty rather than null.
     */
    public static ArrayList<GraphChapterDetails> getAllChaptersByTestId(int test_id) {
        ArrayList<GraphChapterDetails> m_list = new ArrayList<GraphChapterDetails>();
        try {
            List<GraphChapterDetails> list = VelvoBexApplication.Connection().find(GraphChapterDetails.class, CamelNotationHelper.toSQLName("Test_Id") + "=?", new String[]{String.valueOf(test_id)});

            if (list != null && list.size() > 0) {
                m_list = new ArrayList<GraphChapterDetails>(list);
            }
        } catch (ActiveRecordException e) {
            e.printStackTrace();
        }
        return m_list;
    }

    public static ArrayList<Double> getValuesChaptersScore(int test_id) {
        ArrayList<Double> m_list = new ArrayList<Double>();

        ArrayList<GraphChapterDetails> list = getAllChaptersByTestId(test_id);
        if (list != null) {
            for (GraphChapterDetails g : list) {

                double my = 0d;
                double clas = 0d;

                // Zero right answers keep the percentage at 0 without dividing. Example:
                // total_right "18" over total_questions "24" gives 1800 / 24 = 75.0.
                if (Utils.ConvertToDouble(g.total_right) != 0d) {
                    my = (100d * (Utils.ConvertToDouble(g.total_right))) / Utils.ConvertToDouble(g.total_questions);
                }
                if (Utils.ConvertToDouble(g.class_total_right) != 0d) {
                    clas = (100d * (Utils.ConvertToDouble(g.class_total_right))) / Utils.ConvertToDouble(g.class_total_questions);
                }

                // A converted question count of 0 with nonzero right answers gives Infinity, which
                // is mapped to 0 so the chart gets a finite value.
                if (Double.isInfinite(my)) {
                    my = 0d;
                }

                if (Double.isInfinite(clas)) {
                    clas = 0d;
                }

                // Rounds to one decimal through text, e.g. 66.666... becomes "66.7" and then 66.7.
                String m = String.format(Locale.US, "%.1f", my);
                String c = String.format(Locale.US, "%.1f", clas);

                m_list.add(Utils.ConvertToDouble(m));
                m_list.add(Utils.ConvertToDouble(c));
            }
        }
        return m_list;
    }

    public static ArrayList<String> getHorLableChaptersScore(int test_id) {
        ArrayList<String> m_list = new ArrayList<String>();

        ArrayList<GraphChapterDetails> list = getAllChaptersByTestId(test_id);
        if (list != null) {
            int i = 1;
            for (GraphChapterDetails g : list) {
                // Each chapter contributes its "Ch" label plus an empty slot for the class bar,
                // e.g. chapter_no 4 gives "Ch4" and "".
                m_list.add("Ch" + String.valueOf(g.chapter_no));
                m_list.add("");
                i++;
            }
        }

        return m_list;
    }

    public static ArrayList<Double> getValuesChaptersTime(int test_id) {
        ArrayList<Double> m_list = new ArrayList<Double>();
        ArrayList<GraphChapterDetails> list = getAllChaptersByTestId(test_id);

        for (GraphChapterDetails g : list) {
            // Time values are copied as numbers, student then class, with no rounding.
            m_list.add(Utils.ConvertToDouble(g.timespent));
            m_list.add(Utils.ConvertToDouble(g.class_timespent));
        }
        return m_list;
    }

    public static ArrayList<String> getChaptersName(int test_id) {
        ArrayList<String> m_list = new ArrayList<String>();

        ArrayList<GraphChapterDetails> list = getAllChaptersByTestId(test_id);
        if (list != null) {
            for (GraphChapterDetails g : list) {
                // Produces legend text such as "Ch4 : " followed by the chapter title, in query
                // order.
                m_list.add("Ch" + String.valueOf(g.chapter_no) + " : " + g.chapter);
            }
        }
        return m_list;
    }
}
