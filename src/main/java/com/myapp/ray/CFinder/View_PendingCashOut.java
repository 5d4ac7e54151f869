/*
 * Shows the details of a pending cash-out request that arrive as Intent extras, with an OK button
 * that goes to Main. Nothing is fetched or changed here; the text views are filled once in
 * onCreate from string extras.
 */
package com.myapp.ray.CFinder;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.startapp.android.publish.adsCommon.StartAppSDK;

public class View_PendingCashOut extends AppCompatActivity {
    TextView view_out_wallet_address,
            view_out_via_php, view_out_fee_php, view_out_get_php, view_out_due_php, view_out_reference_code, view_out_date_requested;

    Button btn_ok_cashout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Starts the StartApp ad SDK with the app id from Phpconfig before the activity's own
        // setup.
        StartAppSDK.init(this, Phpconfig.startapp_id, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_view__pending_cash_out);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        view_out_wallet_address = (TextView)findViewById(R.id.view_out_wallet_address);
        view_out_via_php = (TextView)findViewById(R.id.view_out_via_php);
        view_out_fee_php = (TextView)findViewById(R.id.view_out_fee_php);
        view_out_get_php = (TextView)findViewById(R.id.view_out_get_php);
        view_out_due_php = (TextView)findViewById(R.id.view_out_due_php);
        view_out_reference_code = (TextView)findViewById(R.id.view_out_reference_code);
        view_out_date_requested = (TextView)findViewById(R.id.view_out_date_requested);
        btn_ok_cashout = (Button) findViewById(R.id.btn_ok_cashout);
        // getStringExtra returns null for a missing key, and a TextView shows null as empty text,
        // so an absent extra leaves that row blank instead of failing.
        Intent receivedIntent = getIntent();

        view_out_wallet_address.setText(receivedIntent.getStringExtra("wallet_address"));
        view_out_fee_php.setText(receivedIntent.getStringExtra("payment_fee"));
        view_out_get_php.setText(receivedIntent.getStringExtra("payment_get"));
        view_out_due_php.setText(receivedIntent.getStringExtra("amount_due"));
        view_out_reference_code.setText(receivedIntent.getStringExtra("reference_code"));
        view_out_date_requested.setText(receivedIntent.getStringExtra("request_date"));

        // Opens Main with a fade and finishes this screen, so going back from Main does not reopen
        // these details.
        btn_ok_cashout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(View_PendingCashOut.this, Main.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();
            }
        });
    }
}
