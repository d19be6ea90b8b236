/*
 * Holds the test-level summary of a score card and aggregates the subject rows stored for the same
 * test. The lookups return the first matching stored record, or null. The total helpers each
 * reload the FltScoreCardSubjectDetails rows for the test id and sum one field across them. Mark
 * totals are summed as floats and returned as two-decimal strings. getAllTotal and getAllTotalMark
 * combine the single totals, so each of them triggers several separate queries.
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

public class FltScoreCardTestDetails extends ActiveRecordBase {
    /**
     * Marked unique in the mapping and used as the lookup key by getScoreCardTestDetailsByTestID.
     */
    @ModelMapper(JsonKey = "test_id", IsUnique = true)
    public int test_id = 0;

    @ModelMapper(JsonKey = "test_title")
    public String test_title = "";

    @ModelMapper(JsonKey = "question_limit")
    public int question_limit = 0;

    @ModelMapper(JsonKey = "time_limit")
    public int time_limit = 0;

    @ModelMapper(JsonKey = "my_score")
    public String my_test_avg_score = "";

    @ModelMapper(JsonKey = "my_test_avg_score_percentage")
    public String my_test_avg_score_percentage = "";

    @ModelMapper(JsonKey = "class_test_avg_score_percentage")
    public String class_test_avg_score_percentage = "";

    @ModelMapper(JsonKey = "class_average_score")
    public String class_test_avg_score = "";

    @ModelMapper(JsonKey = "my_test_avg_time")
    public String my_test_avg_time = "";

    @ModelMapper(JsonKey = "class_test_avg_time")
    public String class_test_avg_time = "";

    @ModelMapper(JsonKey = "overall_ranking")
    public String overAllRanking = "";

    @ModelMapper(JsonKey = "highest_score")
    public String highest_score = "";

    @ModelMapper(JsonKey = "lowest_score")
    public String lowest_score = "";

    public long FltScoreCardDbId = 0;

    /**
     * Returns the first record whose test id matches, or null when none match or the query throws.
     */
    public static FltScoreCardTestDetails getScoreCardTestDetailsByTestID(int id) {
        try {
            List<FltScoreCardTestDetails> list = VelvoBexApplication.Connection().find(FltScoreCardTestDetails.class, CamelNotationHelper.toSQLName("test_id") + "=?", new String[]{String.valueOf(id)});

            if (list != null && list.size() > 0) {
                return list.get(0);
            }

        } catch (ActiveRecordException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the first record the connection lists, with no filter at all, or null when the table
     * is empty or the query fails.
     */
    public static FltScoreCardTestDetails getScoreCardTestDetails() {
        try {
            List<FltScoreCardTestDetails> list = VelvoBexApplication.Connection().findAll(FltScoreCardTestDetails.class);
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (ActiveRecordException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sums the correct counts of all subject rows for the test; with no rows the result is 0.
     */
    public static int getTotalCorrect(int test_id) {
        ArrayList<FltScoreCardSubjectDetails> m_sub = FltScoreCardSubjectDetails.getAllChaptersByTestId(test_id);
        int c = 0;
        for (FltScoreCardSubjectDetails gc : m_sub) {
            c += gc.correct;
        }

        return c;
    }

    public static int getTotalWrong(int test_id) {
        ArrayList<FltScoreCardSubjectDetails> m_sub = FltScoreCardSubjectDetails.getAllChaptersByTestId(test_id);
        int c = 0;
        for (FltScoreCardSubjectDetails gc : m_sub) {
            c += gc.wrong;
        }

        return c;
    }

    public static int getTotalMissed(int test_id) {
        ArrayList<FltScoreCardSubjectDetails> m_sub = FltScoreCardSubjectDetails.getAllChaptersByTestId(test_id);
        int c = 0;
        for (FltScoreCardSubjectDetails gc : m_sub) {
            c += gc.missed;
        }

        return c;
    }

    /**
     * Adds the correct, wrong and missed counts, e.g. 12 + 3 + 5 = 20; each part reruns the
     * subject query.
     */
    public static int getAllTotal(int test_id) {

        int c = getTotalCorrect(test_id);
        int w = getTotalWrong(test_id);
        int m = getTotalMissed(test_id);
        return c + w + m;
    }

    /**
     * Each correct_mark string is converted to float and added; the sum is formatted with two
     * decimals in Locale.US, e.g. "2.5" and "1.0" give "3.50".
     */
    public static String getTotalCorrectMark(int test_id) {
        ArrayList<FltScoreCardSubjectDetails> m_sub = FltScoreCardSubjectDetails.getAllChaptersByTestId(test_id);
        float c = 0;
        for (FltScoreCardSubjectDetails gc : m_sub) {
            c += Utils.ConvertToFloat(gc.correct_mark);
        }

        return String.format(Locale.US, "%.2f", c);
    }

    public static String getTotalWrongMark(int test_id) {
        ArrayList<FltScoreCardSubjectDetails> m_sub = FltScoreCardSubjectDetails.getAllChaptersByTestId(test_id);
        float c = 0;
        for (FltScoreCardSubjectDetails gc : m_sub) {
            c += Utils.ConvertToFloat(gc.wrong_mark);
        }

        return String.format(Locale.US, "%.2f", c);
    }

    public static String getTotalMissedMark(int test_id) {
        ArrayList<FltScoreCardSubjectDetails> m_sub = FltScoreCardSubjectDetails.getAllChaptersByTestId(test_id);
        float c = 0;
        for (FltScoreCardSubjectDetails gc : m_sub) {
            c += Utils.ConvertToFloat(gc.missed_mark);
        }

        return String.format(Locale.US, "%.2f", c);
    }

    /**
     * The net mark is the rounded correct total minus the rounded wrong total, e.g. "7.50" -
     * "1.25" gives "6.25"; missed marks do not enter the result.
     */
    public static String getAllTotalMark(int test_id) {
        String c = getTotalCorrectMark(test_id);
        String w = getTotalWrongMark(test_id);
        getTotalMissedMark(test_id);

        float t = Utils.ConvertToFloat(c) - Utils.ConvertToFloat(w);

        return String.format(Locale.US, "%.2f", t);
    }
}
