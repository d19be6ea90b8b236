package com.telvirix.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.velvobex.model.CommentInfo;
import com.velvobex.model.DiscussionInfo;
import com.velvobex.model.LatestFeedInfo;
import com.velvobex.model.ModelDelegates;
import com.velvobex.model.QuizInfo;
import com.velvobex.model.ScoreCardInfo;
import com.velvobex.model.helper.ServiceHelper;
import com.velvobex.model.helper.ServiceResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared helpers: logging, analytics, safe number and date parsing, list sorting, images as Base64
 * and the application update check. Static helpers are called on the class, the others through
 * Instance().
 */
public class Utils {

	private static final String TAG = "TGA";
	/** Format of the add_date values the server sends, e.g. "2024-01-10 09:00:00". */
	private static final String SERVER_DATE = "yyyy-MM-dd HH:mm:ss";

	private static volatile Utils _instance = null;

	private Utils() {
	}

	public static Utils Instance() {
		if (_instance == null) {
			synchronized (Utils.class) {
				if (_instance == null) {
					_instance = new Utils();
				}
			}
		}
		return _instance;
	}

	public static void LogInfo(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void LogException(Exception e) {
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}

	/**
	 * Copies what the URL serves into the file, on the calling thread.
	 */
	public static void downloadFile(String url, File file) throws IOException {
		InputStream in = new URL(url).openStream();
		OutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		out.close();
		in.close();
	}

	public static void StartTracker(Activity a) {
		EasyTracker.getInstance(a).activityStart(a);
	}

	public static void StopTracker(Activity a) {
		EasyTracker.getInstance(a).activityStop(a);
	}

	/**
	 * The EasyTracker stand-in has no event call, so the event is only logged.
	 */
	public static void CreateEvent(Activity a, String category, String action, String label) {
		LogInfo("Event: " + category + " / " + action + " / " + label);
	}

	// The Convert helpers return 0 for null, "", "null" or any other text that does not parse.
	public static int ConvertToInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static double ConvertToDouble(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static float ConvertToFloat(String s) {
		try {
			return Float.parseFloat(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Parses "yyyy/MM/dd hh:mm a", e.g. "2024/01/20 09:30 AM".
	 */
	public static Date ConvertToDate(String s) throws ParseException {
		return new SimpleDateFormat("yyyy/MM/dd hh:mm a").parse(s);
	}

	/**
	 * Minutes with one decimal, e.g. 12.5 gives "12.5".
	 */
	public static String formatMin(double minutes) {
		return String.format("%.1f", minutes);
	}

	public static String getIMEINO(Context c) {
		TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/**
	 * Decodes the image at uri in two passes: the first reads only its size, the second decodes it
	 * halved as often as both sides stay at least requiredSize.
	 */
	public static Bitmap decodeUri(Context c, Uri uri, int requiredSize) throws FileNotFoundException {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(c.getContentResolver().openInputStream(uri), null, o);

		int width = o.outWidth, height = o.outHeight;
		int scale = 1;
		while (width / 2 >= requiredSize && height / 2 >= requiredSize) {
			width /= 2;
			height /= 2;
			scale *= 2;
		}

		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		return BitmapFactory.decodeStream(c.getContentResolver().openInputStream(uri), null, o2);
	}

	/**
	 * JPEG bytes as standard Base64 on one line (no line breaks).
	 */
	public static String toBase64(Bitmap b) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * Returns null when the text is not Base64 or not an image.
	 */
	public static Bitmap fromBase64(String b64, Context c) {
		try {
			byte[] bytes = Base64.decode(b64, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			LogException(e);
			return null;
		}
	}

	public String join(List<String> items, String separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.size(); i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(items.get(i));
		}
		return sb.toString();
	}

	/**
	 * "2024-01-10 09:00:00" gives "10 Jan 2024, 09:00 AM". Text in another format is returned as
	 * it is.
	 */
	public String getFormatedDate(String serverDate) {
		try {
			Date d = new SimpleDateFormat(SERVER_DATE).parse(serverDate);
			return new SimpleDateFormat("dd MMM yyyy, hh:mm a").format(d);
		} catch (Exception e) {
			return serverDate;
		}
	}

	/**
	 * Bars come in pairs (mine, class), so the two colours alternate.
	 */
	public ArrayList<String> getColorArrayForGraph(int n) {
		ArrayList<String> colors = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			colors.add(i % 2 == 0 ? "#5BA3E3" : "#CE6721");
		}
		return colors;
	}

	/** Server date in ms; 0 when it does not parse, so such items sort last. */
	private static long toTime(String serverDate) {
		try {
			return new SimpleDateFormat(SERVER_DATE).parse(serverDate).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	// The sorts below reorder the given list in place, largest (newest) first.
	public void sortDiscussionBydate(ArrayList<DiscussionInfo> l) {
		Collections.sort(l, new Comparator<DiscussionInfo>() {
			public int compare(DiscussionInfo a, DiscussionInfo b) {
				return Long.valueOf(toTime(b.add_date)).compareTo(toTime(a.add_date));
			}
		});
	}

	public void sortbyCommentSize(ArrayList<DiscussionInfo> l) {
		// The stored comments are counted once per discussion before sorting.
		final HashMap<Integer, Integer> counts = new HashMap<Integer, Integer>();
		for (DiscussionInfo d : l) {
			List<CommentInfo> comments = DiscussionInfo.loadComments(d.Discussion_ID);
			counts.put(d.Discussion_ID, comments == null ? 0 : comments.size());
		}
		Collections.sort(l, new Comparator<DiscussionInfo>() {
			public int compare(DiscussionInfo a, DiscussionInfo b) {
				return counts.get(b.Discussion_ID).compareTo(counts.get(a.Discussion_ID));
			}
		});
	}

	public void sortMcqbyDate(ArrayList<QuizInfo> l) {
		Collections.sort(l, new Comparator<QuizInfo>() {
			public int compare(QuizInfo a, QuizInfo b) {
				return Long.valueOf(toTime(b.add_date)).compareTo(toTime(a.add_date));
			}
		});
	}

	public void sortFeedBydate(ArrayList<LatestFeedInfo> l) {
		Collections.sort(l, new Comparator<LatestFeedInfo>() {
			public int compare(LatestFeedInfo a, LatestFeedInfo b) {
				return Long.valueOf(toTime(b.addDate)).compareTo(toTime(a.addDate));
			}
		});
	}

	/**
	 * Most completed tests first.
	 */
	public void sortbyScore(ArrayList<ScoreCardInfo> l) {
		Collections.sort(l, new Comparator<ScoreCardInfo>() {
			public int compare(ScoreCardInfo a, ScoreCardInfo b) {
				return b.completed - a.completed;
			}
		});
	}

	/**
	 * Reads apptga_version.json, e.g. {"version_code":3,"version_name":"1.2","force_update":false}.
	 * The delegate is called on the UI thread. Offline nothing is fetched and nothing is called,
	 * as for every GET of ServiceHelper.
	 */
	public void CheckForceUpdate(final ModelDelegates.VersionChecklDelegate d) {
		new ServiceHelper(ServiceHelper.CHECKUPDATE).call(new ServiceHelper.ServiceHelperDelegate() {
			public void CallFinish(ServiceResponse res) {
				if (res.isError()) {
					d.CallFailedWithError(res.getErrorMessage());
					return;
				}
				try {
					JSONObject json = new JSONObject(res.RawResponse);
					d.CallSuccessfully(json.getInt("version_code"), json.getString("version_name"),
							json.getBoolean("force_update"));
				} catch (JSONException e) {
					d.CallFailedWithError("Could not read the version information.");
				}
			}

			public void CallFailure(String message) {
				d.CallFailedWithError(message);
			}
		});
	}
}
