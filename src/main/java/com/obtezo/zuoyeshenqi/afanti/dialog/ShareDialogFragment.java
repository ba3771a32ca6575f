/*
 * Shows the share layout as a dialog without a title and forwards each platform button tap to the
 * attaching context, when that context implements ShareDialogListener. The listener is picked up
 * in onAttach, so a host that does not implement the interface gets a panel whose buttons only
 * dismiss it. Each share call receives this fragment, and the panel stays open after a share until
 * the host closes it.
 */
package com.obtezo.zuoyeshenqi.afanti.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.R;

/**
 * Share panel (QQ, Qzone, WeChat, Moments) whose host activity implements ShareDialogListener.
 * Arguments: "TITLE" (shown above the buttons), "FROM_QUESTION_DISCUS" (opened from a page that
 * is shared as a whole).
 */
public class ShareDialogFragment extends DialogFragment implements View.OnClickListener {
    private ShareDialogListener listener;

    /**
     * The bundle is kept as the fragment's arguments so it is still there when the fragment is
     * recreated. onCreateView reads TITLE from it.
     */
    public static ShareDialogFragment newInstance(Bundle bundle) {
        ShareDialogFragment fragment = new ShareDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Otherwise listener stays null, and onClick then treats every button as cancel.
        if (context instanceof ShareDialogListener) {
            listener = (ShareDialogListener) context;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The feature must be requested before the dialog's content view is set, so it is done
        // when the dialog is created rather than in onCreateView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_share, container, false);
        String title = getArguments() != null ? getArguments().getString("TITLE") : null;
        // An empty or absent title leaves the layout's own text in place.
        if (!TextUtils.isEmpty(title)) {
            ((TextView) view.findViewById(R.id.tvShareDialogTitle)).setText(title);
        }
        view.findViewById(R.id.btnShareQq).setOnClickListener(this);
        view.findViewById(R.id.btnShareQzone).setOnClickListener(this);
        view.findViewById(R.id.btnShareWechat).setOnClickListener(this);
        view.findViewById(R.id.btnShareMoments).setOnClickListener(this);
        // this panel offers no Weibo
        view.findViewById(R.id.btnShareWeibo).setVisibility(View.GONE);
        view.findViewById(R.id.btnShareCancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel and a missing listener both just close the panel; an id matching no button does
        // nothing.
        if (listener == null || id == R.id.btnShareCancel) {
            dismiss();
        } else if (id == R.id.btnShareQq) {
            listener.shareToQQ(this);
        } else if (id == R.id.btnShareQzone) {
            listener.shareToQZone(this);
        } else if (id == R.id.btnShareWechat) {
            listener.shareToWeixin(this);
        } else if (id == R.id.btnShareMoments) {
            listener.shareToWeixinCircle(this);
        }
    }
}
