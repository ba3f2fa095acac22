/*
 * Lists the coupons passed in as JSON text and returns the tapped one to the caller.
 */
package com.garnorio.ccpay.app.user;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garnorio.pay.sdk.user.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券选择：列出 extra "coupons" ([{code, price}])，点击后返回 coupon_code 和 order_price
 */
public class CouponPickActivity extends ListActivity {
    private JSONArray coupons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or malformed extra leaves an empty list instead of failing the screen.
        try {
            coupons = new JSONArray(getIntent().getStringExtra("coupons"));
        } catch (JSONException | NullPointerException e) {
            coupons = new JSONArray();
        }
        // Rows follow the array order, so a list position is also the array index that
        // onListItemClick reads back.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < coupons.length(); i++) {
            JSONObject coupon = coupons.optJSONObject(i);
            // The row text comes from a format string with the code and the price; the price
            // defaults to 0.0 when absent.
            rows.add(getString(R.string.lion_text_coupon_row, coupon.optString("code"), coupon.optDouble("price", 0d)));
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        JSONObject coupon = coupons.optJSONObject(position);
        Intent data = new Intent();
        data.putExtra("coupon_code", coupon.optString("code"));
        data.putExtra("order_price", coupon.optDouble("price", 0d));
        // The caller gets RESULT_OK with the code as a string and the price as a double; backing
        // out instead leaves the default canceled result.
        setResult(RESULT_OK, data);
        finish();
    }
}
