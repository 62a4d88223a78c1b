/*
 * Shows the customer-service mailbox and, on tap, opens a mail app addressed to the text shown.
 */
package com.taltator.ibpct.page.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.taltator.ibpct.R;
import com.taltator.ibpct.page.base.BaseActivity;

/**
 * Customer service: shows the service mailbox, and a tap writes a mail to it.
 */
public class CustomerServiceActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, CustomerServiceActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service);
        getCustomTitleView().setTitleContent(R.string.home_customer_service);
        TextView mailTextView = findViewById(R.id.customer_service_mail);
        mailTextView.setOnClickListener(v -> {
            // The address is whatever the text view displays, so the layout's text must be a bare
            // address. SENDTO with a mailto URI offers only apps that handle mail.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + mailTextView.getText()));
            // With no matching app, startActivity would throw ActivityNotFoundException, so the
            // tap then does nothing.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        });
    }
}
