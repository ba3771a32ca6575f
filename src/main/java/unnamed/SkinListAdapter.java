/*
 * Backs a list with the skins list it is given, holding that same list rather than a copy, so
 * changes to it show once the adapter is told its data changed. Each row is filled from one skin,
 * and its button is handed to SkinDownloader.bindDownloadButton together with this adapter. The
 * two dialogs are built on the activity, so they can only be shown while it is alive.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.SkinActivity;
import com.obtezo.zuoyeshenqi.afanti.skin.entity.NetworkSkin;
import com.obtezo.zuoyeshenqi.afanti.view.AnimDownloadProgressButton;

import java.util.ArrayList;

/**
 * Grid of the skin gallery: picture, name and price of each skin, with the button that buys,
 * downloads or applies it (SkinDownloader). Also the dialogs SkinDownloader asks for: the purchase
 * confirmation and the way to the login screen.
 */
public class SkinListAdapter extends BaseAdapter {

    /** Answer of the purchase confirmation. */
    public interface BuyConfirmListener {
        void onConfirm();
    }

    private final ArrayList<NetworkSkin> skins;
    private final SkinActivity activity;
    private final LayoutInflater inflater;

    public SkinListAdapter(ArrayList<NetworkSkin> skins, SkinActivity activity) {
        this.skins = skins;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return skins.size();
    }

    @Override
    public NetworkSkin getItem(int position) {
        return skins.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the skin's own id, not its position, so it stays stable when the list is
        // reordered.
        return skins.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their old views, so every field below is set again for each position
        // to avoid showing another skin's data.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_skin, parent, false);
        }
        NetworkSkin skin = getItem(position);
        ImageView image = (ImageView) convertView.findViewById(R.id.iv_skin_image);
        ImageLoader.getInstance().displayImage(skin.getImageUrl(), image);
        ((TextView) convertView.findViewById(R.id.tv_skin_name)).setText(skin.getNameDisplay());
        TextView price = (TextView) convertView.findViewById(R.id.tv_skin_price);
        // Pay type 0 is free and 1 is priced in 学币. Any other type treats the price as cents of 元,
        // so a price of 600 shows as "6.0元".
        if (skin.getPayType() == 0) {
            price.setText("免费");
        } else if (skin.getPayType() == 1) {
            price.setText(skin.getPrice() + "学币");
        } else {
            price.setText(skin.getPrice() / 100f + "元");
        }
        AnimDownloadProgressButton button = (AnimDownloadProgressButton) convertView.findViewById(R.id.btn_skin_download);
        // The button is rebound on every call because a recycled row may still be bound to the
        // skin it showed before.
        SkinDownloader.bindDownloadButton(skin, button, this);
        return convertView;
    }

    /** Asks whether to buy the skin for the given price text; listener hears only a yes. */
    public void showBuyConfirm(String price, final BuyConfirmListener listener) {
        // The negative button has no listener, so cancelling only dismisses the dialog and the
        // purchase is dropped.
        new AlertDialog.Builder(activity)
                .setMessage("确定花费" + price + "兑换这款皮肤吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirm();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /** A signed-out user tried to buy: offers the login screen. */
    public void requireLogin() {
        new AlertDialog.Builder(activity)
                .setMessage("兑换皮肤需要先登录")
                .setPositiveButton("去登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive answer opens the activity's register screen.
                        activity.openRegister();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
