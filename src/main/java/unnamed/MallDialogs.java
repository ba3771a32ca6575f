/*
 * Two independent credit-mall dialog helpers. Builder turns an InformOnlinePrepare's message list
 * into a list dialog, marks the picked entry as checked and hands it to an optional listener; it
 * keeps the created AlertDialog so that dismiss can close it later. ExchangeDialog builds a text
 * summary of a MallItem, and when exchanging is allowed and stock remains, it adds a button that
 * posts an exchange request needing login and toasts the server's answer. Both skip showing the
 * dialog while their activity is finishing.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.activity.BackActionBarActivity;
import com.obtezo.zuoyeshenqi.afanti.basicclass.MallItem;
import com.obtezo.zuoyeshenqi.afanti.pojo.InformOnlinePrepare;
import com.obtezo.zuoyeshenqi.afanti.pojo.InformOnlinePrepareItem;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Choice dialogs of the credit mall: the paid message chooser used to call an offline teacher
 * online, and the exchange dialog of a mall item.
 */
public class MallDialogs {

    /**
     * Lists the messages that can be sent to a teacher (with what each costs, in its text); the
     * one picked goes to the {@link ItemSelectListener}, which dismisses the dialog.
     */
    public static class Builder {
        /** Told which message the user picked. */
        public interface ItemSelectListener {
            /**
             * Receives the picked item after it has been marked checked; when a listener is set,
             * the Builder does not call its own dismiss, so the listener decides that.
             */
            void onItemSelected(InformOnlinePrepareItem item);
        }

        private final Activity activity;
        private final InformOnlinePrepare prepare;
        private ItemSelectListener itemListener;
        /**
         * Assigned only in show, so dismiss called before show finds null and does nothing.
         */
        private AlertDialog dialog;

        public Builder(Activity activity, InformOnlinePrepare prepare) {
            this.activity = activity;
            this.prepare = prepare;
        }

        public Builder setItemListener(ItemSelectListener listener) {
            this.itemListener = listener;
            return this;
        }

        public void show() {
            // A null prepare or a null message list becomes an empty list, so the dialog still
            // opens with a title and cancel button instead of failing; the click listener captures
            // this same list.
            final List<InformOnlinePrepareItem> items = prepare != null && prepare.msgList != null
                    ? prepare.msgList : new ArrayList<InformOnlinePrepareItem>();
            // texts[i] is taken from items.get(i), so the index passed to onClick picks the same
            // item that the row showed.
            String[] texts = new String[items.size()];
            for (int i = 0; i < items.size(); i++) {
                texts[i] = items.get(i).getMsg();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // Uses the fixed default title when prepare is null or its title is empty.
            String title = prepare != null && !TextUtils.isEmpty(prepare.title) ? prepare.title : "通知老师上线";
            builder.setTitle(title);
            // The content text is used only when there is nothing to choose, e.g. a prepare with
            // content and an empty msgList shows that content as the body.
            if (prepare != null && !TextUtils.isEmpty(prepare.content) && items.isEmpty()) {
                builder.setMessage(prepare.content);
            }
            builder.setItems(texts, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    InformOnlinePrepareItem item = items.get(which);
                    // Compares by reference, so after a pick exactly the chosen entry has
                    // isChecked true and every other entry is false.
                    for (InformOnlinePrepareItem other : items) {
                        other.isChecked = other == item;
                    }
                    // Without a listener, the pick is only recorded in isChecked and the Builder
                    // closes its own dialog.
                    if (itemListener != null) {
                        itemListener.onItemSelected(item);
                    } else {
                        dismiss();
                    }
                }
            });
            // A null click listener means the cancel button simply closes the dialog.
            builder.setNegativeButton("取消", null);
            dialog = builder.create();
            // The dialog is still created and stored when the activity is finishing, so a later
            // dismiss sees it as not showing and does nothing.
            if (!activity.isFinishing()) {
                dialog.show();
            }
        }

        /**
         * Does nothing before show or once the dialog is already closed.
         */
        public void dismiss() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Shows a mall item and exchanges it for credits. {@code exchange} 1 means the user may
     * exchange it; anything else shows the item without the exchange button.
     */
    public static class ExchangeDialog {
        private final MallItem item;
        /**
         * Only the value 1 permits exchanging; any other value shows the item read-only.
         */
        private final int exchange;
        private final BackActionBarActivity activity;

        public ExchangeDialog(MallItem item, int exchange, BackActionBarActivity activity) {
            this.item = item;
            this.exchange = exchange;
            this.activity = activity;
        }

        public void show() {
            // The body is the description plus a blank line when present, then a price line and a
            // stock line; e.g. an empty description, price 100 and stock 3 give just the two
            // labelled lines ending in 100 and 3.
            StringBuilder message = new StringBuilder();
            if (!TextUtils.isEmpty(item.getDescription())) {
                message.append(item.getDescription()).append("\n\n");
            }
            message.append("所需积分：").append(item.getPrice());
            message.append("\n剩余数量：").append(item.getStock());
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(item.getName())
                    .setMessage(message.toString())
                    .setNegativeButton("取消", null);
            // Both conditions must hold: with exchange 1 but stock 0, the item can be viewed but
            // the exchange button is left out.
            if (exchange == 1 && item.getStock() > 0) {
                builder.setPositiveButton("立即兑换", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exchange();
                    }
                });
            }
            if (!activity.isFinishing()) {
                builder.create().show();
            }
        }

        /**
         * Posts only the item id; setNeedLogin marks the request as requiring a signed-in user,
         * and the answer is read through ResponseParser.
         */
        private void exchange() {
            HttpRequest request = new HttpRequest.Builder()
                    .setUrl(ObtezoUtils.sApiHost + ObtezoUtils.API_MALL_EXCHANGE)
                    .setPost()
                    .addParam("item_id", item.getId())
                    .setNeedLogin()
                    .setListener(new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            ResponseResult result = ResponseParser.parseResult(response);
                            // A null result means the reply could not be parsed, so a generic
                            // failure toast is shown; code 0 is success and shows the server's
                            // message, or the fixed success text when that message is empty.
                            if (result == null) {
                                ToastUtil.showShort("兑换失败，请稍后再试");
                            } else if (result.getCode() == 0) {
                                ToastUtil.showShort(TextUtils.isEmpty(result.getMessage()) ? "兑换成功" : result.getMessage());
                            } else {
                                // Any non-zero code shows the server's message as it is.
                                ToastUtil.showShort(result.getMessage());
                            }
                        }
                    })
                    .setErrorListener(new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Any Volley error, such as no connection or a timeout, shows the same
                            // fixed network toast.
                            ToastUtil.showShort("请检查网络!");
                        }
                    })
                    .build();
            HttpManager.getInstance().addRequest(request);
        }
    }
}
