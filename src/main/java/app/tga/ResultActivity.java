/*
 * Shows a quiz winner result: onCreate starts a progress indicator and asks QuizWinner.showResult
 * for the result, which comes back through the CallDelegate methods. A successful response is
 * parsed as JSON and its winner text placed in txtResult; an error response shows its message, and
 * a failed call shows a toast and closes the screen. Tracking starts in onCreate and stops in
 * onStop.
 */
package app.tga;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.velvobex.model.ModelDelegates;
import com.velvobex.model.QuizWinner;
import com.velvobex.model.helper.ServiceResponse;
import com.telvirix.common.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultActivity extends BaseActivity implements ModelDelegates.CallDelegate {
    TextView txtResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.result);
        action.setTitle("Result");
        action.setHomeButtonEnabled(true);
        action.setDisplayHomeAsUpEnabled(true);
        action.setDisplayShowTitleEnabled(true);
        txtResult = (TextView) findViewById(R.id.txtResult);
        try {
            showProgress();
            QuizWinner.showResult(this);
        } catch (Exception e) {
            hideProgress();
            e.printStackTrace();
        }
        Utils.StartTracker(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Utils.StopTracker(this);
    }

    @Override
    public void CallSuccessfully(ServiceResponse res) {
        hideProgress();
        if (!res.isError()) {
            if (res.RawResponse != null && res.RawResponse.length() > 0) {
                try {
                    JSONObject obj = new JSONObject(res.RawResponse);
                    JSONArray arr = obj.getJSONArray("QODList");
                    // Each entry overwrites txtResult, so the last entry's winner_text is what
                    // stays shown; optString gives "" when the key is absent. An entry without
                    // Data throws, and the catch keeps whatever text was already set.
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject info = arr.getJSONObject(i);
                        JSONObject data = info.getJSONObject("Data");
                        String winner_text = data.optString("winner_text");
                        txtResult.setText(winner_text);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A successful call with an empty body shows the response's error message.
                txtResult.setText(res.ErrorMessage);
            }
        } else {
            txtResult.setText(res.ErrorMessage);
        }
    }

    @Override
    public void CallFailedWithError(String error) {
        hideProgress();
        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
        finish();
    }

}
