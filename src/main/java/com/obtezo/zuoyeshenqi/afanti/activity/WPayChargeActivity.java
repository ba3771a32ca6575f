/*
 * Presents a grid of fixed top-up amounts, lets the user pick one, and on the next button builds a
 * WPAY charge order that it hands to startCharge. selectedIndex is the shared state: the grid
 * click listener sets it and refreshes the adapter so the chosen cell is restyled, and the button
 * listener reads it to price the order. onCreate runs initViews before bindListeners because the
 * listeners attach to the views that initViews looks up. When a payment result arrives, RESULT_OK
 * is set before the superclass handles it.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.bx.pay.WPayApplication;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.payment.PayChannel;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import java.util.Arrays;
import java.util.List;

import unnamed.PayResult;
import unnamed.ChargeOrder;
import unnamed.ToastUtil;

public class WPayChargeActivity extends ChargeBaseActivity {

    private Button nextButton;
    private GridView amountGrid;
    private TextView balanceText;

    /**
     * Amounts are in yuan and listed in grid order. A grid position indexes straight into this
     * list, so reordering it changes both the labels and the charged amounts.
     */
    private List<Integer> amounts = Arrays.asList(10, 30, 50, 100, 200, 500);

    /**
     * The value -1 means no amount is chosen yet. In that state the next button shows a toast
     * instead of building an order.
     */
    private int selectedIndex = -1;

    private void initViews() {
        nextButton = (Button) findViewById(R.id.btnWPayNext);
        amountGrid = (GridView) findViewById(R.id.grvWPay);
        balanceText = (TextView) findViewById(R.id.tvMyWalletBalance);
    }

    private void bindListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedIndex == -1) {
                    ToastUtil.show("请先选择金额");
                } else {
                    ChargeOrder order = new ChargeOrder();
                    order.setPayChannel(PayChannel.WPAY);
                    // amount is passed in fen (1/100 yuan)
                    order.setAmount(100 * amounts.get(selectedIndex));
                    startCharge(order);
                }
            }
        });

        final AmountAdapter adapter = new AmountAdapter();
        amountGrid.setAdapter(adapter);
        amountGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                // Redrawing every cell is what moves the highlight from the old selection to the
                // new one.
                adapter.notifyDataSetChanged();
            }
        });

        // The balance is read only once here, so it is not refreshed while this screen stays open.
        balanceText.setText(UserInfo.getInstance().getCashBalance() + "元");
    }

    @Override
    public void onPayResult(PayResult payResult) {
        // The result code is set before delegating, so it is already in place whatever the
        // superclass does next.
        setResult(Activity.RESULT_OK);
        super.onPayResult(payResult);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_wpay_charge;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarAsBack("账户充值");

        // The WPayApplication calls run before the views are looked up and the listeners are
        // bound, so they have run before the next button can be pressed.
        WPayApplication.dch();
        WPayApplication.initEnv(this);

        initViews();
        bindListeners();
    }

    class AmountAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return amounts.size();
        }

        @Override
        public Object getItem(int position) {
            // No item object is kept; getView reads amounts and selectedIndex directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // Rows are reused through the ViewHolder tag. That is why both branches below set the
            // background and the text colour: otherwise a recycled row would keep its old
            // selection styling.
            if (convertView == null) {
                convertView = LayoutInflater.from(WPayChargeActivity.this).inflate(R.layout.item_wpay, null);
                vh = new ViewHolder();
                vh.label = (TextView) convertView.findViewById(R.id.tvItemWPay);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            if (selectedIndex == position) {
                vh.label.setBackgroundResource(R.drawable.wpay_item_bg_selected);
                vh.label.setTextColor(Color.rgb(0x44, 0xb0, 0x66));
            } else {
                vh.label.setBackgroundResource(R.drawable.wpay_item_bg);
                vh.label.setTextColor(Color.rgb(0xaa, 0xaa, 0xb1));
            }
            vh.label.setText(amounts.get(position) + " 元");
            return convertView;
        }
    }

    class ViewHolder {
        TextView label;
    }
}
