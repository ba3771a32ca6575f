/*
 * Shows one saved collection, passed in the COLLECTION extra, under a header with the current
 * user's avatar and name and the collection's grade, subject and time. Its groups are listed
 * expanded and cannot be collapsed. Edit opens AddNewFavoriteActivity for a result and swaps in
 * the returned collection. Delete asks for confirmation and sends a request; when the reply
 * reports status 1, the collection is marked deleted and saved locally, and its ID is returned to
 * the caller.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Collection;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;
import com.obtezo.zuoyeshenqi.afanti.view.VView;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ResponseParser;
import unnamed.ResponseListener;
import unnamed.PostManager;
import unnamed.CollectionStore;
import unnamed.AvatarLoader;
import unnamed.AppLog;
import unnamed.ToastUtil;
import unnamed.FavoriteAdapter;

public class ShowNewFavoriteActivity extends BackActionBarActivity {
	public static String EXTRA_COLLECTION = "COLLECTION";
	/**
	 * 26 << 10 is 26624; it is matched in onActivityResult.
	 */
	private static final int REQUEST_EDIT_COLLECTION = 26<<10;
	private TextView userName;
	private TextView gradeAndSubject;
	private TextView timeView;
	private VView userIcon;
	private ImageView deleteButton;
	private Collection collection;
	private ExpandableListView listView;
	private FavoriteAdapter adapter;
	private Collection.CollectionState collectionState;
	private TextView titleView;
	private ImageView editButton;
	private Context context;


	@Override
	protected int getLayoutResId(){
		return R.layout.activity_show_new_favorite;
	}

	/**
	 * Initialize the title bar.
	 *
	 * @param title title for the title bar.
	 */
	private void initTitleBar(String title) {
		// The standard action bar is hidden and replaced by the layout's own title, edit and
		// delete buttons.
		hideActionBar();
		titleView = (TextView) this.findViewById(R.id.title);
		titleView.setText(title);
		editButton = (ImageView) this.findViewById(R.id.ivEdit);
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openEditor();
			}
		});
		deleteButton = (ImageView)this.findViewById(R.id.ivDel);
		deleteButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// The delete icon goes through the same path as the action bar item, which is the
				// confirmation dialog.
				onActionBarRightItemClick();
			}
		});
		setStatusBarHoldView(findViewById(R.id.statusbar_new_favourite));
	}
	private void onDeleteResult(String response){
		// A nonzero code shows a warning but does not return, so parsing still goes on.
		if(ResponseParser.parseCode(response) != 0){
			ToastUtil.showWarning("删除失败");
		}
		try{
			// Element 1 of the reply array is a JSON string whose status field decides whether the
			// delete took effect.
			JSONArray result = new JSONArray(response);
			JSONObject detail = new JSONObject(result.getString(1));
			if(detail.getInt("status") == 1){
				ToastUtil.showWarning("删除成功");
				collection.setDeleteStatus(1);
				// The deleted mark is saved locally before the result is set and the screen
				// closes.
				CollectionStore.getInstance().save(collection);
				Intent intent = new Intent();
				intent.putExtra("COLLECTION_ID", collection.getCollectionId());
				setResult(Activity.RESULT_OK, intent);
				finish();
			}else{
				ToastUtil.showWarning("删除失败");
			}
		}catch(Exception e){
			// A parse failure is only logged, and the screen stays open.
			AppLog.verbose("ShowNewFavoriteActivity", "delete collection error: "+e);
		}
	}
	private void initHeader(){
		// The header is added before setAdapter, as older ListView versions require, and shows
		// data from UserInfo and the collection.
		View header = LayoutInflater.from(context).inflate(R.layout.item_icon_username, null);
		listView = (ExpandableListView)findViewById(R.id.lvShowNewFavorite);
		listView.addHeaderView(header);
		userIcon = (VView)header.findViewById(R.id.ivUserIcon);
		userName = (TextView)header.findViewById(R.id.tvUserName);
		gradeAndSubject = (TextView)header.findViewById(R.id.tvGradeAndSubject);
		timeView = (TextView)header.findViewById(R.id.tvTime);

		AvatarLoader.load(userIcon, UserInfo.getInstance().iconURL, UserInfo.getInstance().getCertify());
		userName.setText(UserInfo.getInstance().getUserName());
		gradeAndSubject.setText(collection.getGrade() + " " + collection.getSubject());
		timeView.setText(collection.getDisplayTime());
		adapter = new FavoriteAdapter(context, collectionState);
		listView.setAdapter(adapter);
		// Every group starts expanded; the click listener below keeps them expanded.
		for(int i = 0; i < adapter.getGroupCount(); i++){
			listView.expandGroup(i);
		}
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;//return true to disable click expand and collapse list item.
			}
		});
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar("收藏");
		// context is set before initHeader and confirmDelete use it; initTitleBar does not need
		// it.
		context = this;
		// Requires the COLLECTION extra; initHeader below reads the collection, so this must run
		// first.
		collection = (Collection)getIntent().getExtras().get(EXTRA_COLLECTION);
		collectionState = new Collection.CollectionState();
		collectionState.collection = collection;
		initHeader();
	}
    public void backClick(View v){
	  finish();
    }
	private void confirmDelete(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.alert_delete_collection)
				.setPositiveButton(R.string.dialog_positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						requestDelete();
					}
				})
				.setNegativeButton(R.string.dialog_negative, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	@Override
	protected void onActionBarRightItemClick(){
		confirmDelete();
	}
	protected void openEditor(){
		AppLog.debug("ShowNewFavorite", "编辑");
		startActivityForResult(new Intent(context,AddNewFavoriteActivity.class)
				.putExtra("COLLECTION",collection)
				.putExtra("FROMSHOW", true), REQUEST_EDIT_COLLECTION);
	}
	public void requestDelete(){
		// The ID is 0 when no collection is loaded.
		long collectionId = (collection != null ? collection.getCollectionId() : 0);
		PostManager.getInstance().deleteCollection(0L, 0L, collectionId, 1, new ResponseListener<String>() {
			@Override
			public void onError(VolleyError error) {
				// An error is passed on as a null reply.
				onDeleteResult(null);
			}

			@Override
			public void onResponse(String response) {
				onDeleteResult(response);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only grade and subject text are refreshed; the adapter sees the new collection through
		// the shared collectionState.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_EDIT_COLLECTION) {
			Collection collection = (Collection) data.getExtras().get("COLLECTION");
			this.collection = collection;
			collectionState.collection = collection;
			gradeAndSubject.setText(collection.getGrade()+" "+collection.getSubject());
			adapter.notifyDataSetChanged();
		}
	}
}
