/*
 * Shows a pull-to-refresh grid of downloadable skins fetched from the server in pages. A
 * PullToRefreshViewHelper owns the grid. The DataLoader given to it builds each request from the
 * last loaded skin's id and parses the JSON reply into a GetSkinInfoResponse. The AdapterFactory
 * turns the loaded items into a SkinListAdapter. Each parsed list is also handed to SkinManager on
 * a background pool thread so stored skin files can be cleaned against it, and a refresh from the
 * top is started in initList and again on every onResume.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.skin.entity.GetSkinInfoResponse;
import com.obtezo.zuoyeshenqi.afanti.skin.entity.NetworkSkin;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ConfigManager2;
import unnamed.FeedbackResponse;
import unnamed.HttpRequest;
import com.google.gson.Gson;
import unnamed.ListResponse;
import unnamed.Log2;
import unnamed.PullToRefreshViewHelper;
import unnamed.SkinListAdapter;
import unnamed.SkinManager;
import unnamed.ThreadPoolManager;

public class SkinActivity extends BackActionBarActivity {
    PullToRefreshGridView gridView;
    ImageButton errorButton;

    /**
     * Created in initList and released in onDestroy; buildRequest reads its current items to
     * choose the next page.
     */
    private PullToRefreshViewHelper<NetworkSkin> listHelper=null;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_skin;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarAsBack("皮肤");
        initViews();
        initList();


        // The flag defaults to true, so the one-time notice appears on the first launch; writing
        // false afterwards keeps it from showing again.
        if(ConfigManager2.getInstance().getBoolean("KIN_TIPS_HAS_SHOW",true)){
            showInformationDialog("", "部分旧皮肤已下架，敬请期待更炫的皮肤哦~");
            ConfigManager2.getInstance().putBoolean("KIN_TIPS_HAS_SHOW",false).apply();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the helper built in initList.
        if(listHelper!=null) listHelper.release();
    }

    private void initViews() {
        gridView = (PullToRefreshGridView)findViewById(R.id.grvSkin);
        errorButton = (ImageButton)findViewById(R.id.imbLoadSkinError);
        // The error button is the helper's empty view; tapping it swaps back to the grid and
        // starts a fresh refresh from the top.
        errorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorButton.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                gridView.setRefreshing(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        });
    }

    private void initList() {
        // BOTH lets the user pull down to reload and pull up to fetch the next page.
        gridView.setMode(PullToRefreshBase.Mode.BOTH);

        /**
         * 下拉刷新接口START
         */
        listHelper = new PullToRefreshViewHelper<NetworkSkin>(gridView);
        listHelper.setEmptyView(errorButton);
        listHelper.setDataLoader(new PullToRefreshViewHelper.DataLoader<NetworkSkin>() {
            @Override
            public ListResponse<NetworkSkin> parseResponse(String data,int loadType) {

            // The response is filled in step by step; any JSON or parsing exception jumps to the
            // catch below, which returns null rather than a partly filled response.
            GetSkinInfoResponse  response = new GetSkinInfoResponse();
                try {
                    JSONObject object = new JSONObject(data);
                    // The meta block is parsed with Gson from its string form, and the data block
                    // is read only when meta parsed and its code is 0.
                    FeedbackResponse meta_res = (new Gson()).fromJson(object.optString("meta"), FeedbackResponse.class);
                    response.setMeta(meta_res);

                    if(meta_res!=null && meta_res.getCode()==0 ){
                        JSONObject dataObject = object.optJSONObject("data");
                        if(dataObject!=null){
                            GetSkinInfoResponse.SkinInfoData data1 = new GetSkinInfoResponse.SkinInfoData();
                            response.setData(data1);
                            JSONArray skins_json = dataObject.optJSONArray("skins");
                            if(skins_json!=null){
                                ArrayList<NetworkSkin> skins = new ArrayList<NetworkSkin>();
                                for(int i=0;i<skins_json.length();i++){
                                    // getJSONObject throws on an element that is not an object,
                                    // which aborts the whole parse through the outer catch.
                                    JSONObject skin_json = skins_json.getJSONObject(i);
                                    if(skin_json!=null)
                                    {
                                        NetworkSkin s = new NetworkSkin(skin_json);
                                        skins.add(s);
                                    }
                                }
                                data1.setSkins(skins);
                            }

                            JSONObject default_skin_j = dataObject.optJSONObject("default_skin");
                            if(default_skin_j!=null){
                                // The default skin starts from createDefault and takes only its
                                // image URL and display name from the reply.
                                NetworkSkin s = new NetworkSkin().createDefault();
                                s.setImageUrl(default_skin_j.optString("image_url"));
                                s.setNameDisplay(default_skin_j.optString("display_name"));
                                data1.setDefaultSkin(s);
                            }

                            // loadType 1 is the same value buildRequest treats as a reload from
                            // the start; only then is the response flagged to add the default
                            // skin.
                            if(loadType == 1){
                                response.setAddDefault(true);
                            }
                        }
                    }


                    // Held in a final local so the background runnable can use the list after
                    // parseResponse returns.
                    final ArrayList<NetworkSkin> skins=response.getList();

                    // Old skin files are cleaned against the newly parsed list. Exceptions are
                    // logged inside the runnable so they do not escape to the pool thread.
                    ThreadPoolManager.getInstance().getSmallPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                SkinManager.getInstance().cleanOldSkinFiles(skins);
                            }catch (Exception e){
                                Log2.verbose("SkinManager","Skin init occur error: "+e.toString());
                            }
                        }
                    });

                }catch (Exception e){
                    e.printStackTrace();
                    response =null;
                }
                return response;
            }

            @Override
            public void buildRequest(HttpRequest.Builder builder, int loadType) {

                builder.setUrl(ObtezoUtils.sApiHost + "/new_app_skin_info/");
                builder.setMethod(0);
                builder.setPost();
                builder.setNeedLogin();
                ArrayList<NetworkSkin> items = listHelper.getItems();
                // Paging cursor: 0 on a reload (loadType 1) or when nothing is loaded yet,
                // otherwise the id of the last loaded item. With loaded ids 12, 9 and 5 on a later
                // load, skin_info_id is 5.
                long last_skin_info_id =
                        ((loadType == 1) ||(items==null)||(items.isEmpty()))?0:
                                items.get(items.size() - 1).getId();
                builder.addParam("skin_info_id", last_skin_info_id);
                builder.addParam("skin_app_version", 3);
            }
        });

        listHelper.setAdapterFactory(new PullToRefreshViewHelper.AdapterFactory<NetworkSkin>() {
            @Override
            public BaseAdapter createAdapter(ArrayList<NetworkSkin> items) {
                // A new adapter is built over the item list the helper passes in.
                return new SkinListAdapter(items,SkinActivity.this);
            }

            @Override
            public void onLoadState(int mode) {}
        });


        /**
         * 下拉刷新接口END
         */


        gridView.setRefreshing(PullToRefreshBase.Mode.PULL_FROM_START);
    }


    /**
     * Opens the registration screen.
     */
    public void openRegister() {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    @Override
    public void onResume(){
    super.onResume();
        // Starts a refresh from the top on each resume, so the list reloads whenever the screen
        // returns to the foreground; on first start this follows the refresh begun in initList.
        gridView.setRefreshing(PullToRefreshBase.Mode.PULL_FROM_START);
    }
}
