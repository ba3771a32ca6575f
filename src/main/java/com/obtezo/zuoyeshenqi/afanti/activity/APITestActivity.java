/*
 * Shows a test screen that sends one request through the shared ApiClient when the run button is
 * pressed and prints what comes back. While a request is outstanding the button stays disabled and
 * a loading message is shown. Both callbacks finish through showResult, which writes the text and
 * enables the button again, so one press always leads to exactly one result before the next press
 * is possible. An error clears the result area instead of showing the error.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.R;

import unnamed.ApiClient;
import unnamed.ResponseListener;

public class APITestActivity extends BackActionBarActivity {

    private TextView urlView;
    private TextView resultView;
    private Button runButton;

    /**
     * Both response callbacks end here, and this is the only place the button is enabled again, so
     * it is what allows the next request to start.
     */
    private void showResult(String result) {

        String tag = "id" + Thread.currentThread().getId();
        resultView.setText(result);
        runButton.setEnabled(true);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_apitest;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ((TextView) this.findViewById(R.id.api_url_textview)).setText("http://203.0.113.10:50000/app/check_ua/");

        this.resultView = (TextView) this.findViewById(R.id.api_result_textview);
        this.runButton = (Button) this.findViewById(R.id.api_run_button);
        this.runButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button is disabled before the request goes out so that repeated taps cannot
                // start overlapping requests.
                runButton.setEnabled(false);
                resultView.setText("加载中..");

                String tag = "id" + Thread.currentThread().getId();
                ApiClient.getInstance().request(new ResponseListener <String>() {
                    @Override
                    public void onError(VolleyError error) {

                        showResult("");
                    }

                    @Override
                    public void onResponse(String result) {

                        showResult(result);
                    }
                });
            }
        });
    }
}
