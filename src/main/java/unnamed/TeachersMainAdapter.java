/*
 * Drives the home teacher list as one ListView with three row kinds. Position 0 is a header
 * holding a banner pager, a section grid and a tip bar; position 1 is a horizontally scrolling
 * subject tab strip; each position from 2 on shows one teacher, read at index position minus 2.
 * Page-level data (counts, banners, sections, tip info) is read from a TeachersPageData in the
 * constructor and again in updateData, which also recomputes the allBusy flag and forces a redraw.
 * A tab tap updates selectedTab and the strip's selected state before telling the SectionListener;
 * teacher row and apply-button taps open the teacher detail screen or go to the
 * TeacherActionListener.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.BackActionBarActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.BonusActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.BrowserNewActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.ChargeActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.RechargeCardsActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.TeacherInfoActivity;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Banner;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Teacher;
import com.obtezo.zuoyeshenqi.afanti.basicclass.WhiteBoardExtraData;
import com.obtezo.zuoyeshenqi.afanti.fragment.TeachersMainFragment;
import com.obtezo.zuoyeshenqi.afanti.pojo.Section;
import com.obtezo.zuoyeshenqi.afanti.skin.SkinButton;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.view.CircleImageView;
import com.obtezo.zuoyeshenqi.afanti.widget.banner.AutoLoopViewPager;
import com.obtezo.zuoyeshenqi.afanti.widget.banner.CirclePageIndicator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 首页老师列表adapter
 */
public class TeachersMainAdapter extends SkinAwareAdapter {
    final String logTag = "TeachersItemAdapter";
    private BackActionBarActivity activity;
    private LayoutInflater inflater;
    /**
     * Page kind set by setTabType or updateDataWithTab. Only the value 1 lets the all-busy tip
     * appear in the tab row.
     */
    private int tabType;

    // 老师列表
    public List<Teacher> teachers;

    /* tab */
    private SectionListener tabListener;
    /**
     * Labels for the tab strip. While null, buildTabs leaves the strip untouched and
     * getCurrentSortName returns its fixed fallback.
     */
    private String[] sortNames = null;  // tab名称
    private String title;
    /**
     * Last offsets passed to setScrollPosition.
     */
    private int scrollX, scrollY;   // 滚动位置
    /**
     * Reassigned from the tab holder each time row 1 is bound, so it refers to the strip currently
     * on screen; it stays null until then.
     */
    private HorizontalScrollView tabScrollView; // tab横向滑动窗口
    public int pendingCount;
    /**
     * When true, the header row is still created but its content layout is hidden.
     */
    public boolean headerHidden;    // 头部隐藏标记
    private SectionGridAdapter sectionAdapter;  // 分类grid adapter

    private String pendingTag;

    private TeacherListHelper helper;
    /**
     * Most recent non-null page data; updateData keeps the previous one when it is passed null.
     */
    private TeachersPageData pageData;

    /* 数量统计 */
    public int totalTeachers;   // 老师总人数
    public int onlineTeachers;  // 在线老师数
    public int freeTeachers;    // 空闲的老师数
    public int busyTeachers;    // 忙的老师数

    /* banner */
    private RelativeLayout bannerLayout;
    /**
     * The banner and grid views are kept on the adapter rather than in HeaderHolder. They are
     * assigned when a header view is inflated, which lets startBannerScroll and stopBannerScroll
     * reach them outside getView.
     */
    private AutoLoopViewPager bannerPager;
    private CirclePageIndicator bannerIndicator;
    public List<Banner> banners;
    private GridView sectionGrid;

    // 外部事件监听,比如申请训练的回调
    private TeacherActionListener actionListener;

    // 分类列表数据
    private List<Section> sections;

    // 标签提示头部数据
    private HeaderInfo headerInfo;

    //屏幕宽度
    private int screenWidth = 0;
    //tab宽度
    private int tabWidth = 0;
    //选中的tab索引
    private int selectedTab = 0;

    // 图片加载选项
    private DisplayImageOptions headerImageOptions, teacherImageOptions;

    /**
     * Passed to the teacher detail screen. While unset, getExtraData supplies an empty instance
     * instead.
     */
    private WhiteBoardExtraData extraData;  // 白板辅助数据

    /**
     * Button text for free teachers, read once from ConfigManager2, with the bundled apply string
     * as the default.
     */
    private String applyButtonText;

    // 当前分类下是否所有老师都是忙的
    private boolean allBusy;

    /**
     * When pageData is null, the counters, banners, sections and header info keep their defaults
     * until updateData gets non-null data. The tab width starts at one sixth of the screen width
     * until setSortNames recalculates it.
     */
    public TeachersMainAdapter(BackActionBarActivity activity, List<Teacher> teacherList, SectionListener listener,
                               TeacherListHelper helper, TeachersPageData pageData) {
        super(activity);
        this.activity = activity;
        teachers = teacherList;
        inflater = LayoutInflater.from(activity);

        this.tabListener = listener;
        this.helper = helper;
        this.pageData = pageData;
        if (this.pageData != null) {
            totalTeachers = pageData.getTotalTeachers();
            onlineTeachers = pageData.getOnlineTeachers();
            freeTeachers = pageData.getFreeTeachers();
            busyTeachers = pageData.getBusyTeachers();
            banners = this.pageData.getBanners();
            banners = this.pageData.getBanners();
            sections = this.pageData.getSections();
            headerInfo = this.pageData.getRedPacketRemind();
        }

        // Each option set uses one placeholder drawable while loading, for an empty URI and on
        // failure, and caches in memory and on disk.
        headerImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.teachers_item_head_bg)
                .showImageForEmptyUri(R.drawable.teachers_item_head_bg)
                .showImageOnFail(R.drawable.teachers_item_head_bg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        teacherImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.wb_playback_default)
                .showImageForEmptyUri(R.drawable.wb_playback_default)
                .showImageOnFail(R.drawable.wb_playback_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        activity.getSharedPreferences("FIRST_PREFERENCES_2_0_0", 0);
        // If the config key is absent, the button shows the bundled apply text.
        applyButtonText = ConfigManager2.getInstance().getString("whiteborad_button_text", activity.getResources().getString(R.string.teachers_item_apply_traing));

        // 判断tab下面所有老师是否都是忙的
        allBusy = true;
        // allBusy becomes false as soon as any teacher has status 1, and a null or empty list
        // counts as all busy. For example, statuses [2, 0] give true and [2, 1] give false.
        if (teacherList != null) {
            for (Teacher teacher : teacherList) {
                if (teacher.getStatus() == 1) {
                    allBusy = false;
                }
            }
        }
        if (teacherList == null || teacherList.size() == 0) {
            allBusy = true;
        }

        this.screenWidth = getScreenWidth(activity);
        // Example: a 1080 px wide screen gives 180 px per tab, so six tabs fill the width and any
        // more scroll.
        this.tabWidth = this.screenWidth / 6;
        this.selectedTab = 0;
    }

    /**
     * Besides filling the holder, this overwrites the adapter-level banner and section-grid
     * fields, so they always point at the most recently inflated header view.
     */
    private HeaderHolder createHeaderHolder(View view) {
        HeaderHolder headerHolder = new HeaderHolder();
        bannerLayout = (RelativeLayout) view.findViewById(R.id.banner_layout);
        bannerPager = (AutoLoopViewPager) view.findViewById(R.id.banner_viewpager);
        bannerIndicator = (CirclePageIndicator) view.findViewById(R.id.banner_indicator);
        sectionGrid = (GridView) view.findViewById(R.id.section_list);
        headerHolder.contentLayout = (LinearLayout) view.findViewById(R.id.teachers_header_ll_main);
        headerHolder.tipLayout = (RelativeLayout) view.findViewById(R.id.teachers_label_tip_layout);
        headerHolder.tipText = (TextView) view.findViewById(R.id.teachers_label_tip_txt);
        headerHolder.subTipText = (TextView) view.findViewById(R.id.teachers_label_sub_tip_txt);
        headerHolder.tipButton = (TextView) view.findViewById(R.id.teachers_label_btn);
        headerHolder.tipLayout2 = (RelativeLayout) view.findViewById(R.id.teachers_label_tip_layout2);
        headerHolder.tipText2 = (TextView) view.findViewById(R.id.teachers_label_tip_txt2);
        return headerHolder;
    }


    /**
     * Tablets always hide the banner area. On phones, every header bind sets a new
     * BannerPagerAdapter. Auto-scroll every 5000 ms and the page indicator are used only when the
     * banners field has more than one entry; otherwise paging is switched off.
     */
    private void bindBanners(List<Banner> banners) {
        if (banners != null && banners.size() != 0) {
            if (TabletUtils.isTablet()) {
                bannerLayout.setVisibility(View.GONE);
            } else {
                bannerLayout.setVisibility(View.VISIBLE);
                bannerPager.setDirection(1500);
                bannerPager.setBoundaryCaching(true);
                BannerPagerAdapter bannerAdapter = new BannerPagerAdapter(activity, banners);
                bannerPager.setAdapter(bannerAdapter);
                if (this.banners.size() > 1) {
                    bannerPager.setAutoScrollDurationFactor(10);
                    bannerPager.setInterval(5000);
                    bannerPager.startAutoScroll();
                    bannerIndicator.setViewPager(bannerPager);
                } else {
                    bannerPager.setCanScroll(false);
                }
            }
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Precondition: headerInfo is non-null, which createItemView ensures by calling this only when
     * the title is non-empty. A non-empty subtitle selects the two-line layout with an optional
     * button; otherwise the title-only layout is shown. The button gets a click handler only when
     * getButtonClickable() returns 1, and passing null clears any handler left from a recycled
     * view.
     */
    private void bindHeader(HeaderHolder holder) {
        if (!TextUtils.isEmpty(headerInfo.getSubTitle())) {
            holder.tipLayout.setVisibility(View.VISIBLE);
            holder.tipLayout2.setVisibility(View.GONE);
            holder.tipText.setText(headerInfo.getTitle());
            holder.subTipText.setText(headerInfo.getSubTitle());
            holder.tipButton.setText(headerInfo.getButtonText());
            holder.tipButton.setVisibility(TextUtils.isEmpty(headerInfo.getButtonText()) ? View.GONE : View.VISIBLE);
            holder.tipLayout.setOnClickListener(itemClickListener);
            holder.tipButton.setOnClickListener(headerInfo.getButtonClickable() == 1 ? itemClickListener : null);
        } else {
            holder.tipLayout.setVisibility(View.GONE);
            holder.tipLayout2.setVisibility(View.VISIBLE);
            holder.tipText2.setText(headerInfo.getTitle());
            holder.tipLayout2.setOnClickListener(itemClickListener);
        }
    }

    /**
     * The tip shows only for tab type 1 when allBusy is set, and its text embeds the current tab
     * name. A tap first runs ObtezoUtils.checkLogin. Only when that returns true is the tip hidden
     * locally and the listener given the current tab name.
     */
    private void bindTabTip(final TabHolder holder) {
        if (tabType == 1) {
            // 师资列表
            holder.tipLayout.setVisibility(allBusy ? View.VISIBLE : View.GONE);
            holder.tipText.setText("没老师? 喊" + getCurrentSortName() + "老师上线");
            holder.tipLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean isLogin = ObtezoUtils.checkLogin(activity);
                    if (isLogin) {
                        view.setVisibility(View.GONE);
                        if (tabListener != null)
                            tabListener.onCallOnline(getCurrentSortName());
                    }
                }
            });
        } else {
            holder.tipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Every bind of row 1 clears the container and recreates all tab TextViews, so the strip
     * matches sortNames and selectedTab. Each tab's view id is its index, and the click handler
     * reads that id back to know which tab was tapped.
     */
    private void buildTabs(String[] array, final TabHolder tabHolder) {
        if (array != null) {
            tabHolder.tabContainer.removeAllViews();
            for (int i = 0; i < array.length; i++) {
                final String name = array[i];
                TextView tv = new TextView(activity);
                tv.setTextAppearance(activity, R.style.top_category_scroll_view_item_text);
                tv.setGravity(Gravity.CENTER);
                tv.setId(i);
                tv.setText(name);
                tv.setBackgroundResource(R.drawable.tab_indicator);
                tv.setTextColor(activity.getResources().getColorStateList(R.color.tab_item_txt_color));
                LinearLayout.LayoutParams tvLayoutParams =
                        new LinearLayout.LayoutParams(tabWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                if (selectedTab == i) {
                    tv.setSelected(true);
                }
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final int viewId = v.getId();
                        // Tapping a tab at index 2 or above scrolls so that it sits two slots from
                        // the left edge. For example, tab 4 with 180 px tabs scrolls to (4 - 2) *
                        // 180 = 360 px; the first two tabs leave the scroll position unchanged.
                        if (viewId >= 2)
                            tabHolder.tabScroll.scrollTo((viewId - 2) * tabWidth, 0);
                        selectedTab = v.getId();
                        // Selection is switched directly on the existing views instead of through
                        // notifyDataSetChanged, so the strip is not rebuilt and its scroll offset
                        // is kept.
                        for (int bIndex = 0; bIndex < tabHolder.tabContainer.getChildCount(); bIndex++) {
                            View tab = tabHolder.tabContainer.getChildAt(bIndex);
                            if (bIndex != selectedTab) {
                                tab.setSelected(false);
                            } else {
                                tab.setSelected(true);
                            }
                        }
                        if (tabListener != null)
                            tabListener.onSectionSelected(selectedTab, name);
                    }
                });
                // Each tab gets the current tabWidth and fills the strip height; the index keeps
                // the children in label order.
                tabHolder.tabContainer.addView(tv, i, tvLayoutParams);
            }
        }
    }

    /**
     * 创建老师列表view的holder
     */
    private TeacherHolder createTeacherHolder(View view) {
        // Each child view is looked up once here, so recycled teacher rows can be rebound without
        // repeated findViewById calls.
        TeacherHolder holder = new TeacherHolder();
        holder.rootLayout = (LinearLayout) view
                .findViewById(R.id.item_teachers_rl_main);
        holder.avatarImage = (CircleImageView) view
                .findViewById(R.id.item_teachers_iv_headImg);
        holder.nameText = (TextView) view.findViewById(R.id.item_teachers_tv_name);
        holder.starText = (TextView) view.findViewById(R.id.item_teachers_tv_star);
        holder.applyButton = (SkinButton) view.findViewById(R.id.item_teachers_btn_traing);
        holder.teacherGradeText = (TextView) view
                .findViewById(R.id.item_teachers_tv_teacher_grade);
        holder.descText = (TextView) view.findViewById(R.id.item_teachers_tv_des);
        holder.gradeText = (TextView) view.findViewById(R.id.item_teachers_tv_grade);
        holder.subjectText = (TextView) view.findViewById(R.id.item_teachers_tv_subject);
        holder.priceText = (TextView) view.findViewById(R.id.item_teachers_price);
        holder.badgeImage = (ImageView) view.findViewById(R.id.item_teachers_badge);
        // 老师等级
        holder.levelText = (TextView) view.findViewById(R.id.item_teachers_level);
        // 评论标签
        holder.commentTagText = (TextView) view.findViewById(R.id.item_teachers_comment_tag);
        return holder;
    }

    private TabHolder createTabHolder(View view) {
        TabHolder holder = new TabHolder();
        holder.tabScroll = (HorizontalScrollView) view.findViewById(R.id.subject_tabs_scroll);
        holder.tabContainer = (LinearLayout) view.findViewById(R.id.subject_tabs_layout);
        holder.tipLayout = (RelativeLayout) view.findViewById(R.id.teachers_main_tab_tip_layout);
        holder.tipText = (TextView) view.findViewById(R.id.teachers_main_tab_tip);
        return holder;
    }

    private WhiteBoardExtraData getExtraData() {
        // Never returns null. When extraData is unset, a fresh empty instance is created on each
        // call and is not stored.
        return extraData == null ? new WhiteBoardExtraData() : extraData;
    }

    /**
     * One listener is shared by every tip view in the header, and it reads headerInfo's action
     * type at click time, not at bind time. Type 0 sets the fragment's suppressAutoLoad flag and
     * calls checkLogin. Types 2, 4 and 5 open their screens directly, and type 3 opens the in-app
     * browser only when the target URL is non-empty. Any other type does nothing.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle;
            switch (headerInfo.getActionType()) {
                case 0: {
                    // 登录
                    TeachersMainFragment.suppressAutoLoad = true;
                    if (ObtezoUtils.checkLogin(activity)) {
                        // 已经登录
                    }
                    break;
                }
                case 2: {
                    // 充值中心
                    ChargeActivity.fromType = 20;
                    Intent intent = new Intent(activity, ChargeActivity.class);
                    activity.startActivity(intent);
                    break;
                }
                case 3: {
                    // app内页
                    if (!TextUtils.isEmpty(headerInfo.getTargetUrl())) {
                        bundle = new Bundle();
                        bundle.putString("TARGET_URL", headerInfo.getTargetUrl());
                        activity.startActivity(new Intent(activity, BrowserNewActivity.class).putExtras(bundle));
                    }
                    break;
                }
                case 4: {
                    // 领取优惠劵
                    Intent intent = new Intent(activity, BonusActivity.class);
                    activity.startActivity(intent);
                    break;
                }
                case 5: {
                    // 充值卡界面
                    Intent intent = new Intent(activity, RechargeCardsActivity.class);
                    activity.startActivity(intent);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 分类列表section
     */
    private void bindSections() {
        // A new grid adapter over the current sections list is created on every header bind.
        sectionAdapter = new SectionGridAdapter(activity, sections);
        sectionGrid.setAdapter(sectionAdapter);
    }

    /**
     * Reads the default display's width in pixels through the window manager; the constructor
     * calls it once.
     */
    public final int getScreenWidth(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    @Override
    public View createItemView(final int position, View convertView, ViewGroup parent) {
        // Because getViewTypeCount reports three types, the ListView only hands back a convertView
        // built for the same row type, which is what makes each tag cast below hold.
        if (getItemViewType(position) == ITEM_VIEW_TYPE_HEADER) {
            HeaderHolder headerHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.fragment_teachers_main_header, null);
                headerHolder = createHeaderHolder(convertView);
                convertView.setTag(headerHolder);
            } else {
                headerHolder = (HeaderHolder) convertView.getTag();
            }
            // Banners and sections are rebound on every header bind, whether the view is new or
            // recycled.
            bindBanners(banners);
            bindSections();
            if (headerInfo != null && !TextUtils.isEmpty(headerInfo.getTitle())) {
                bindHeader(headerHolder);
            }
            if (headerHidden) {
                headerHolder.contentLayout.setVisibility(View.GONE);
            } else {
                headerHolder.contentLayout.setVisibility(View.VISIBLE);
            }
        } else if (getItemViewType(position) == ITEM_VIEW_TYPE_TAB) {
            final TabHolder tabHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_teacher_main_tab, null);
                tabHolder = createTabHolder(convertView);
                convertView.setTag(tabHolder);
            } else {
                tabHolder = (TabHolder) convertView.getTag();
            }
            // The reference is refreshed on each bind, so the scroll getters, setScrollPosition
            // and setSortNames act on the strip now on screen.
            tabScrollView = tabHolder.tabScroll;
            buildTabs(sortNames, tabHolder);
            bindTabTip(tabHolder);
        } else {
            // 老师列表
            TeacherHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_teachers_new, null);
                holder = createTeacherHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (TeacherHolder) convertView.getTag();
            }
            // Teacher rows start at position 2, and the bounds check keeps position - 2 inside the
            // list. For example, position 5 shows teachers.get(3).
            if (teachers != null && position - 2 >= 0 && position - 2 < teachers.size()) {
                // The star value is divided by 10.0 for display, so 45 shows as 4.5. The badge
                // icon appears only for badge level 3 or higher.
                final Teacher teacher = teachers.get(position - 2);

                // 头像
                AvatarLoader.displayAvatar(holder.avatarImage, teacher.getAvatarUrl(), position);

                // 姓名
                holder.nameText.setText(teacher.getName());

                // 头部星评============
                holder.starText.setText("" + teacher.getStar() / 10.0);

                // 名校老师图标
                holder.badgeImage.setVisibility(teacher.getBadgeLevel() >= 3 ? View.VISIBLE : View.GONE);

                // 老师等级
                if (!TextUtils.isEmpty(teacher.getLevel())) {
                    // Level is hidden rather than cleared when empty, so a recycled row never
                    // shows a stale level.
                    holder.levelText.setVisibility(View.VISIBLE);
                    holder.levelText.setText(teacher.getLevel());
                } else {
                    holder.levelText.setVisibility(View.GONE);
                }

                // 老师价格
                if (!TextUtils.isEmpty(teacher.getPrice())) {
                    // The price and its unit are joined with no separator, so the unit must carry
                    // its own spacing. The text is cleared when the price is empty.
                    holder.priceText.setText(teacher.getPrice() + teacher.getPriceUnit());
                } else {
                    holder.priceText.setText("");
                }

                // 老师学历
                if (teacher.getTeacherGrade() != null && !teacher.getTeacherGrade().isEmpty()) {
                    // Degree, grade and subject are set to empty text rather than hidden, which
                    // keeps their space in the row; the description is the one field hidden when
                    // empty.
                    holder.teacherGradeText.setText(teacher.getTeacherGrade());
                } else {
                    holder.teacherGradeText.setText("");
                }

                // 老师擅长描述
                if (teacher.getDescription() != null && !teacher.getDescription().isEmpty()) {
                    holder.descText.setVisibility(View.VISIBLE);
                    holder.descText.setText(teacher.getDescription());
                } else {
                    holder.descText.setVisibility(View.GONE);
                }
                // 年级
                if (teacher.getGrade() != null && !teacher.getGrade().isEmpty()) {
                    holder.gradeText.setText(teacher.getGrade());
                } else {
                    holder.gradeText.setText("");
                }

                // 标签描述
                if (teacher.getSubject() != null && !teacher.getSubject().isEmpty()) {
                    holder.subjectText.setText(teacher.getSubject());
                } else {
                    holder.subjectText.setText("");
                }

                // ================
                // 申请训练按钮
                // 1:空闲,2:忙,其他:下线
                // ================
                if (teacher.getStatus() == 1) {
                    // All three branches set the enabled state, background, text color and text,
                    // so a recycled button carries nothing over from another teacher.
                    holder.applyButton.setEnabled(true);
                    holder.applyButton.setBackgroundResource(R.drawable.skin_normal_tutor_normal);
                    holder.applyButton.setTextColor(activity.getResources().getColor(R.color.teacher_apply_btn_normal_text_color));
                    holder.applyButton.setText(applyButtonText);
                } else if (teacher.getStatus() == 2) {
                    holder.applyButton.setEnabled(false);
                    holder.applyButton.setBackgroundResource(R.drawable.skin_normal_tutor_busy);
                    holder.applyButton.setTextColor(activity.getResources().getColor(R.color.teacher_apply_btn_normal_text_color));
                    holder.applyButton.setText(activity.getString(R.string.teachers_item_busy));
                } else {
                    holder.applyButton.setEnabled(false);
                    holder.applyButton.setBackgroundResource(R.drawable.skin_normal_tutor_disable);
                    holder.applyButton.setTextColor(activity.getResources().getColor(R.color.teacher_apply_btn_offline_text_color));
                    holder.applyButton.setText(activity.getString(R.string.teachers_item_outline));
                }
                // The teacher is stored in the view's tag and read back in the listener, so a
                // click always uses the teacher currently bound to this recycled row.
                holder.rootLayout.setTag(teacher);
                holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Teacher t = (Teacher) v.getTag();
                        if (t != null) {
                            Bundle bundle = new Bundle();
                            // The detail screen receives the whiteboard extra data under
                            // wbExtraData and the teacher's user id under user_id.
                            bundle.putParcelable("wbExtraData", getExtraData());
                            Intent i = new Intent();
                            i.setClass(activity, TeacherInfoActivity.class);
                            i.putExtras(bundle);
                            i.putExtra("user_id", t.getUserId());
                            activity.startActivity(i);
                        }
                    }
                });
                holder.applyButton.setTag(teacher);
                // Disabled views do not receive clicks, so this handler runs only for teachers
                // with status 1.
                holder.applyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Teacher t = (Teacher) v.getTag();
                        // The training request goes to the outside listener together with the
                        // pressed Button; without a listener the tap does nothing.
                        if (actionListener != null) {
                            actionListener.onTrain(t, (Button) v);
                        }
                    }
                });
            } else {
                // An out-of-range teacher row is made INVISIBLE, which keeps its height in the
                // list.
                holder.rootLayout.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }


    public String getCurrentSortName() {
        // Falls back to a fixed name when no tabs are set or selectedTab is past the end. For
        // example, three names with selectedTab 3 return the fallback.
        return (sortNames != null && selectedTab < sortNames.length) ? sortNames[selectedTab] : "数学";
    }

    public void setTabType(int type) {
        tabType = type;
    }

    /**
     * Restores a saved strip offset; tabScrollView is assigned only when row 1 is bound, so that
     * row must have been drawn first.
     */
    public void setScrollPosition(int x, int y) {
        scrollX = x;
        scrollY = y;
        tabScrollView.scrollTo(scrollX, scrollY);
    }

    /**
     * 更新老师列表
     */
    public void updateData(TeachersPageData pageData, List<Teacher> teacherList) {
        // The teacher list is always replaced, even with null, while the page-level fields change
        // only for non-null pageData.
        teachers = teacherList;
        if (pageData != null) {
            this.pageData = pageData;
            totalTeachers = this.pageData.getTotalTeachers();
            onlineTeachers = this.pageData.getOnlineTeachers();
            freeTeachers = this.pageData.getFreeTeachers();
            busyTeachers = this.pageData.getBusyTeachers();
            banners = this.pageData.getBanners();
            banners = this.pageData.getBanners();
            sections = this.pageData.getSections();
            headerInfo = this.pageData.getRedPacketRemind();
        }

        // 判断当前tab下是否所有老师都是忙的
        allBusy = true;
        // Same all-busy rule as the constructor, recomputed for the new list.
        if (teachers != null) {
            for (Teacher teacher : teachers) {
                if (teacher.getStatus() == 1) {
                    allBusy = false;
                }
            }
        }
        if (teachers == null || teachers.size() == 0) {
            allBusy = true;
        }

        // The redraw makes the header, the tab tip and the teacher rows pick up the new data.
        notifyDataSetChanged();
    }

    /**
     * 恢复tab状态，更新固定数据
     *
     * @param tab 页面类型
     */
    public void updateDataWithTab(TeachersPageData pageData, List<Teacher> teacherList, int tab) {
        // Tab type is set before updateData, so the redraw it triggers already uses the new type.
        tabType = tab;
        updateData(pageData, teacherList);
    }

    public void setExtraData(WhiteBoardExtraData data) {
        extraData = data;
    }

    @Override
    public int getCount() {
        // There are always at least two rows, because the header and the tab strip show even with
        // no teachers.
        return teachers != null ? teachers.size() + 2 : 2;
    }

    @Override
    public Object getItem(int position) {
        return teachers != null ? teachers.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Fixed layout: row 0 is the header, row 1 the tabs, and every later row a teacher.
        if (position == 0)
            return ITEM_VIEW_TYPE_HEADER;
        else
            return position == 1 ? ITEM_VIEW_TYPE_TAB : ITEM_VIEW_TYPE_TEACHER;
    }


    /**
     * Must equal the number of distinct values getItemViewType returns, each within 0 to count -
     * 1, because the ListView uses them to index its recycled views.
     */
    private final int viewTypeCount = 3;
    private final int ITEM_VIEW_TYPE_HEADER = 0;
    private final int ITEM_VIEW_TYPE_TAB = 1;
    private final int ITEM_VIEW_TYPE_TEACHER = 2;

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    public void setActionListener(TeacherActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Resets selection to the first tab and scrolls the strip back to the start. Fewer than six
     * tabs split the screen evenly, otherwise each tab gets one sixth: 4 tabs on 1080 px give 270
     * px each, and 8 tabs give 180 px. Nothing is redrawn here; the new tabs appear on the next
     * bind of row 1.
     */
    public void setSortNames(String[] sortNames) {
        this.sortNames = sortNames;
        this.selectedTab = 0;
        if (tabScrollView != null) {
            tabScrollView.scrollTo(0, 0);
        }
        if (sortNames.length < 6) {
            this.tabWidth = this.screenWidth / sortNames.length;
        } else {
            this.tabWidth = this.screenWidth / 6;
        }
    }

    /**
     * Both banner controls do nothing until a header view has been inflated.
     */
    public void startBannerScroll() {
        if (bannerPager != null) {
            bannerPager.startAutoScroll();
        }
    }

    /**
     * The redraw rebuilds the tab strip so the new index gets the selected state; the
     * SectionListener is not called.
     */
    public void selectTab(int position) {
        selectedTab = position;
        notifyDataSetChanged();
    }

    public void stopBannerScroll() {
        if (bannerPager != null)
            bannerPager.stopAutoScroll();
    }

    /**
     * Both getters return 0 until row 1 has been bound.
     */
    public int getScrollX() {
        return tabScrollView != null ? tabScrollView.getScrollX() : 0;
    }

    public int getScrollY() {
        return tabScrollView != null ? tabScrollView.getScrollY() : 0;
    }

    /**
     * Callbacks from the tab row: onSectionSelected on a tab tap with its index and label, and
     * onCallOnline from the all-busy tip once checkLogin returns true.
     */
    public interface SectionListener {
        void onSectionSelected(int index, String name);

        void onCallOnline(String name);
    }

    /**
     * Holds the header's tip bar views: tipLayout is the two-line variant with a button and
     * tipLayout2 the title-only one, and bindHeader shows exactly one of them.
     */
    static class HeaderHolder {
        ImageView backgroundImage;
        LinearLayout contentLayout;
        RelativeLayout tipLayout;
        TextView tipText;
        TextView subTipText;
        TextView tipButton;
        RelativeLayout tipLayout2;
        TextView tipText2;
    }

    /**
     * Views of the tab row, filled by createTabHolder and reused while the row is recycled.
     */
    static class TabHolder {
        HorizontalScrollView tabScroll;
        LinearLayout tabContainer;
        RelativeLayout tipLayout;
        TextView tipText;
    }

    /**
     * 老师列表item holder
     */
    static class TeacherHolder {
        LinearLayout rootLayout; // 根布局
        CircleImageView avatarImage; // 老师头像
        TextView nameText; // 老师姓名
        TextView priceText; // 老师价格
        TextView descText; // 老师擅长描述
        TextView gradeText; // 老师擅长年级
        TextView subjectText; // 老师擅长科目
        TextView teacherGradeText; // 老师学历
        TextView starText; // 老师星级评价
        SkinButton applyButton; // 申请训练按钮
        ImageView badgeImage; // 名校老师图标
        TextView levelText;// 老师等级
        TextView commentTagText;// 老师标签评论
    }
}
