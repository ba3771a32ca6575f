/*
 * Charge screen that shows the cash balance, a six-cell grid of amounts and three payment rows. A
 * tap on a grid cell stores selectedIndex, repaints the grid to highlight that cell and sends a
 * charge request at once; a successful response writes its message into selectedTips. The two
 * channel rows build a ChargeOrder from the selected amount and hand it to chargeListener, and the
 * bank-card row opens WPayChargeActivity. findViews must run before setupListeners, because the
 * listeners are set on the fields that findViews fills.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.WPayChargeActivity;
import com.obtezo.zuoyeshenqi.afanti.payment.PayChannel;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartChargeFragment extends BaseFragment {
    private static final String TAG = "ThirdPartChargeFragment";

    private TextView cashBalance;
    private LinearLayout wechatLayout;
    private LinearLayout alipayLayout;
    private LinearLayout bankCardLayout;
    private GridView amountGrid;
    private TextView selectedTips;

    /**
     * Amounts as shown in the grid; every request sends the value times 100, so index 1 gives 30
     * and then 3000. The grid's getCount returns a fixed 6, so this list must keep exactly six
     * entries.
     */
    private List<Integer> amounts = Arrays.asList(10, 30, 50, 100, 200, 500);
    /**
     * -1 means nothing is selected yet; createOrder refuses to build an order in that state, and
     * the grid click handler sets the index.
     */
    private int selectedIndex = -1;

    /**
     * Returns null and shows a toast ("please select an amount first") when no amount is picked,
     * so every caller must check for null before submitting.
     */
    private ChargeOrder createOrder(PayChannel channel) {
        ChargeOrder order = null;
        if (selectedIndex == -1) {
            ToastUtil.show("请先选择金额");
        } else {
            order = new ChargeOrder();
            order.setPayChannel(channel);
            // Sends the selected amount scaled by 100, for example a selection of 50 becomes 5000.
            order.setAmount(amounts.get(selectedIndex) * 100);
        }

        return order;
    }

    private void setupListeners() {
        onViewsBound();
        onListenersBound();

        wechatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChargeOrder order = createOrder(PayChannel.WECHAT);
                if (order != null) {
                    // If no listener is set, the order is dropped without any message to the user.
                    if (chargeListener != null) {
                        chargeListener.submitOrder(order);
                    }
                }
            }
        });

        alipayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChargeOrder order = createOrder(PayChannel.ALIPAY);
                if (order != null) {
                    if (chargeListener != null) {
                        chargeListener.submitOrder(order);
                    }
                }
            }
        });

        bankCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    Intent intent = new Intent(activity, WPayChargeActivity.class);
                    // The activity, not this fragment, starts the screen for a result, so the
                    // result with request code 165 reaches the activity's onActivityResult.
                    activity.startActivityForResult(intent, 165);
                }
            }
        });

        final ChannelAmountAdapter adapter = new ChannelAmountAdapter();
        amountGrid.setAdapter(adapter);
        amountGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index must be stored before notifyDataSetChanged, because getView reads
                // selectedIndex to paint the chosen cell white-on-highlight and all other cells
                // grey.
                selectedIndex = position;
                adapter.notifyDataSetChanged();

                // Each tap on a cell sends a charge request on its own, separate from the payment
                // rows; tapping position 3 sends 10000.
                int amount = amounts.get(selectedIndex) * 100;
                requestCharge(amount);
            }
        });
    }

    /**
     * On a network error null is passed to showChargeResult, which ignores it, so a failed request
     * leaves selectedTips unchanged.
     */
    private void requestCharge(int amount) {
        ApiClient.getInstance().charge(amount , new ResponseListener<String>() {
            @Override
            public void onError(VolleyError error) {
                showChargeResult(null);
            }

            @Override
            public void onResponse(String response) {
                showChargeResult(response);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_third_part_charge, container, false);

        findViews(view);
        setupListeners();

        return view;
    }

    private void findViews(View view) {
        cashBalance = (TextView) view.findViewById(R.id.tvThirdPartFragmentCashBalance);
        wechatLayout = (LinearLayout) view.findViewById(R.id.llThirdPartChargeWechat);
        alipayLayout = (LinearLayout) view.findViewById(R.id.llThirdPartChargeAlipay);
        bankCardLayout = (LinearLayout) view.findViewById(R.id.llThirdPartChargeBankCard);
        amountGrid = (GridView) view.findViewById(R.id.grvWPay);
        selectedTips = (TextView) view.findViewById(R.id.tvSelectedTips);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the balance is refreshed after returning from a payment screen;
        // an empty balance shows empty text, and "12.5" shows as "12.5元".
        setCashBalance(TextUtils.isEmpty(UserInfo.getInstance().getCashBalance()) ?
                "" : UserInfo.getInstance().getCashBalance() + "元");
    }

    public void setCashBalance(String balance) {
        // The null check covers calls made before onCreateView has bound the view.
        if (cashBalance != null) {
            cashBalance.setText(balance);
        }
    }

    private void onViewsBound() {

    }

    private void onListenersBound() {

    }

    /**
     * The response is parsed as a JSON array whose first element holds the status and a "msg"
     * field. Only status 0 updates the tips text, and JSON errors, including a missing "msg", are
     * only logged at verbose level.
     */
    private void showChargeResult(String result) {
        if (result == null) {
        } else {
            try {
                JSONArray jsonArray = new JSONArray(result);
                // 0 表示成功
                if(ResponseParser.parseStatus(jsonArray.getString(0))==0)
                {
                    JSONObject jsonObject = new JSONObject(jsonArray.getString(0));
                    String message = jsonObject.getString("msg");

                    selectedTips.setText(message);
                }
            } catch (JSONException e) {
                Log2.verbose(TAG, "onPostExecute() error: "+e);
            }
        }
    }

    class ChannelAmountAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Fixed to the six entries of amounts; each position is used directly as an index into
            // that list.
            return 6;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;

            // A new cell is inflated only when there is no recycled view, and its TextView is kept
            // in the tag so that later calls skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_wpay, null);
                holder = new ItemHolder();
                holder.text = (TextView) convertView.findViewById(R.id.tvItemWPay);

                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            // Both the selected and the unselected branches set the colour and the background, so
            // a recycled view never keeps the highlight of another position.
            if (selectedIndex == position) {
                holder.text.setTextColor(Color.rgb(255, 255, 255));
                holder.text.setBackgroundResource(R.drawable.teachers_item_button_d);
            } else {
                holder.text.setTextColor(Color.rgb(170, 170, 177));
                holder.text.setBackgroundResource(R.drawable.wpay_item_bg);
            }

            String amount = String.valueOf(amounts.get(position));
            holder.text.setText(amount+" 元");

            return convertView;
        }

        class ItemHolder {
            TextView text;
        }
    }
}
