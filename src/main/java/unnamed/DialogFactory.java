/*
 * Builds and shows small AlertDialogs from inflated layouts, with one static nested class per
 * dialog, each offering a static show. Every show returns without doing anything when context is
 * null. Otherwise it inflates its layout and creates the dialog first, so that the click listeners
 * can close it, and then shows it. A button either just closes the dialog, or closes it and then
 * opens another activity or page or reports back through ResultCallback2.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.ChargeActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.ConsumptionDetailsActivity;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.basicclass.WhiteBoardExtraData;
import com.obtezo.zuoyeshenqi.afanti.payment.PayUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import org.json.JSONObject;

public class DialogFactory {
	/**
	 * type is passed through unchanged from the caller of show, with a result code;
	 * WifiToastDialog reports 0 for continue.
	 */
	public static interface ResultCallback2 {
		void onResult(int type, int retCode);
	}

	public static class WifiToastDialog {
		/**
		 * callback is used only when the continue button is pressed, and it must be non-null by
		 * then.
		 */
		public static void show(final Context context, final ResultCallback2 callback, final int type) {
            if (null == context) {
                return;
            }
            final int TYPE_GOON = 0;

			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
			final View layout = LayoutInflater.from(context).inflate(
					R.layout.item_wifi_toast_dlg, null);
			builder.setView(layout);
			final AlertDialog dialog = builder.create();

			Button btnCancel = (Button) layout
					.findViewById(R.id.btnWifiToastCancel);
			Button btnGoon = (Button) layout.findViewById(R.id.btnWifiToastGoon);
			
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closing with cancel calls nothing on callback, so the caller hears only
					// about the continue choice.
					dialog.cancel();
				}
			});
			
			btnGoon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					callback.onResult(type, TYPE_GOON);
				}
			});
			
			dialog.show();
		}
	}
	
	public static class WhiteBoardNoMoneyDialog {
		/**
		 * price is expected as a decimal integer string such as "30". Anything Integer.parseInt
		 * rejects, including null, just closes the dialog without opening the charge screen.
		 */
		public static void show(final Context context, final String price, 
									final WhiteBoardExtraData extraData) {
			if(null == context) {
				return;
			}
			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
			final View layout = LayoutInflater.from(context).inflate(
					R.layout.item_white_board_no_mony, null);
			builder.setView(layout);
			final AlertDialog dialog = builder.create();
			Button btnChargeBalance = (Button) layout
					.findViewById(R.id.btnWhiteBoardNoMoney);
			btnChargeBalance.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log2.debug("ApplyTrainingUtil", "去充值");
					// Becomes true when parsing or storing the balance throws. The dialog is still
					// dismissed, but navigation is skipped.
					boolean isFormatError = false;
			        int priceInt = 0;
					try {
                        priceInt = Integer.parseInt(price);
                        // Runs only after a successful parse, so the balance changes only when
                        // price is a valid int.
                        UserInfo.getInstance().setCashBalance(PayUtils.formatAmount(priceInt));
                    } catch (Exception e) {
				        isFormatError = true;
                    }
					dialog.dismiss();
					if(false == isFormatError) {
						Bundle bundle = new Bundle();
						// extraData goes to ChargeActivity as a Parcelable under the "wbExtraData"
						// key.
						bundle.putParcelable("wbExtraData", extraData);
						Intent intent = new Intent(context, ChargeActivity.class);
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				}
			});
			dialog.show();
		}
	}
	
	public static class SelfBusySameDeviceDialog {
		/**
		 * Has a single OK button, which only dismisses the dialog.
		 */
		public static void show(final Context context) {
			if (null == context) {
				return;
			}
			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
			final View layout = LayoutInflater.from(context).inflate(
					R.layout.item_whiteboard_self_busy_same_device, null);
			builder.setView(layout);
			final AlertDialog dialog = builder.create();
			Button OKBtn = (Button) layout.findViewById(R.id.btnOK);
			OKBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}
	
	public static class SelfBusyDialog {
		public static void show(final Context context) {
			if (null == context) {
				return;
			}
			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
			final View layout = LayoutInflater.from(context).inflate(
					R.layout.item_whiteboard_self_busy, null);
			builder.setView(layout);
			final AlertDialog dialog = builder.create();
			Button ChangePwdBtn = (Button) layout.findViewById(R.id.btnWhiteBoardChangePwd);
			ChangePwdBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Opens page 3 through the application object, passing the dialog's own
					// context as the host, and then dismisses.
					LeshangxueApplication.getGlobalContext().openPage(context, 3);
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}
	
	public static class NeedPayDialog {
		/**
		 * type decides what the single button does after dismissing: 1 opens consumption details
		 * from json, 2 calls gotoDetailFallback, and any other value only closes the dialog.
		 */
		public static void show(final Context context, final int type, final String json) {
			if (null == context) {
				return;
			}
			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
			final View layout = LayoutInflater.from(context).inflate(
					R.layout.item_need_to_pay, null);
			builder.setView(layout);
			final AlertDialog dialog = builder.create();
			Button ChangePwdBtn = (Button) layout.findViewById(R.id.btnNeedPayDealResult);
			ChangePwdBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
			        dialog.dismiss();
					if(type == 1) {
						gotoConsumptionDetails(context, json);
					}
					else if(type == 2) {
						gotoDetailFallback(context, json);
					}
				}
			});
			dialog.show();
		}
		

	    /**
	     * For json like {"teacher_id":5,"tutor_id":8}, starts ConsumptionDetailsActivity with
	     * TEACHER_ID 5 and TUTOR_ID 8. A value of -1 for either id skips navigation. A missing
	     * key, a non-numeric value, or null or malformed json throws inside the try and is only
	     * logged.
	     */
	    private static void gotoConsumptionDetails(Context context, String json) {
	    	Log2.debug("ShowNeedPayDlg", "need goto detail");
	        try {
	            JSONObject obj = new JSONObject(json);
	            int teacherId = obj.getInt("teacher_id");
	            int tutorId = obj.getInt("tutor_id");
	            if(teacherId != -1 && tutorId != -1 && null != context) {
	                Intent intent = new Intent(context, ConsumptionDetailsActivity.class);
	                intent.putExtra("TEACHER_ID", teacherId);
	                intent.putExtra("TUTOR_ID", tutorId);
	                context.startActivity(intent);
	            }
	        } catch (Exception e) {
	        	Log2.debug("NeedPayDlg", "error,\t"+e);
	        }
	    }
	    
	    private static void gotoDetailFallback(Context context, String json) {
	    	Log2.debug("ShowNeedPayDlg", "need goto detail");
	    }
	}
}
