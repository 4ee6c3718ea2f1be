/*
 * Feeds a list in which each adapter row holds three clickable cells, and each cell is one entry
 * of a flat menu list at index 3*row+column. When the list has entries, each cell shows the bean's
 * name, background colour, cached icon and, for the message-centre entry, an unread badge from
 * Main.unReadMsgCount. When the list is empty, four rows built from twelve built-in labels and
 * drawables are shown instead. getCount sets the static rowCount that getView uses to spot the
 * last row, so getCount must run for the current data before rows are bound. Each cell carries its
 * flat index as a tag, and one shared click listener turns that index back into an entry and
 * routes to an activity, a web page or another installed app.
 */
package com.talvonor.market.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvonor.market.R;
import com.talvonor.market.app.AppContext;
import com.talvonor.market.bean.HomeMenuBean;
import com.talvonor.market.cache.CrmImageCache;
import com.talvonor.market.ui.AppCategory;
import com.talvonor.market.ui.ArtActivity;
import com.talvonor.market.ui.CustomerService;
import com.talvonor.market.ui.Main;
import com.talvonor.market.ui.Message;
import com.talvonor.market.ui.Search;
import com.talvonor.market.ui.SoftDownCenter;
import com.talvonor.market.ui.WebPage;
import com.talvonor.market.util.CrmLog;
import com.talvonor.market.util.CrmUtil;
import com.talvonor.market.util.UiHelp;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Rows are three cells wide and the row count rounds up, so a list whose size is not a multiple of
 * three ends with a short row of one or two cells.
 */
public class HomeMenuAdapter extends BaseAdapter {
    /**
     * Used to start every target activity, record analytics events, show toasts and obtain the
     * inflater.
     */
    private Context context;
    /**
     * The application object cast to AppContext; the cast throws ClassCastException if the
     * application class is anything else. It is passed to every icon cache lookup.
     */
    private AppContext appContext;
    /**
     * Static, so all instances share it: the last adapter constructed with a non-empty list sets
     * it. Holds size % 3, which is 0, 1 or 2 and gives the number of cells in a short last row;
     * for example, 7 menus give 1.
     */
    private static int remainder = 0;
    /**
     * Also static. It is written only by getCount and read by getView to find the last row. It is
     * zero in fallback mode.
     */
    private static  int rowCount;
    /**
     * Flat list of menu beans, read in row-major order three per row. The list is held by
     * reference, but remainder is taken from its size only at construction.
     */
    private List<HomeMenuBean> menuList;
    /**
     * Placeholder bitmap loaded from the app assets and handed to each icon cache lookup with the
     * bean's icon.
     */
    private Bitmap defaultBitmap;
    /**
     * Built-in labels for the fallback grid shown when menuList is empty. Index i sits at row i/3,
     * column i%3, so the twelve entries exactly fill the four fallback rows.
     */
    private String[] menus = { "客服中心", "消息中心", "星河通信", "娱乐爆笑", "微信", "玩机宝典", "单机游戏", "网络游戏", "益智休闲", "棋牌", "实用工具",
            "应用中心", };
    private LayoutInflater inflater;
    /**
     * Drawables for the fallback grid, matched by index with menus; both arrays have twelve
     * entries, covering rows 0 to 3.
     */
    private final int[] images = { R.drawable.item_service_0607, R.drawable.item_msg_0607, R.drawable.item_ltt_0607,
            R.drawable.item_urllist_0731, R.drawable.item_wechat_0621, R.drawable.item_dian_0607, R.drawable.item_recomm_0807,
            R.drawable.item_apkolgame_0607, R.drawable.item_matrix_0807, R.drawable.item_apkpoker_0807,
            R.drawable.item_apklife_0607, R.drawable.item_dl_0607,

    };

    /**
     * Computes remainder from the list size. On an empty list it leaves the static remainder as it
     * was, and getCount clears it later. The list must not be null.
     */
    public HomeMenuAdapter(Context context, List<HomeMenuBean> menulist) {
        this.context = context;
        this.menuList = menulist;
        if (menuList.size() > 0) {
            remainder = menuList.size() % 3;
        }
        appContext = (AppContext) context.getApplicationContext();
        if (defaultBitmap == null) {
            defaultBitmap = CrmUtil.getImageFromAssetsFile(context, "home_menu_default.png");
        }
        // The inflater builds a fresh row layout whenever getView does not reuse convertView.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Rounds the menu count up to whole rows: 7 menus with remainder 1 give 7/3+1 = 3 rows, and 6
     * menus with remainder 0 give 6/3 = 2. Each call rewrites the static rowCount.
     */
    @Override
    public int getCount() {
        if (menuList.size() > 0) {
            if (remainder != 0) {
                rowCount = (menuList.size() / 3 + 1);
            } else {
                rowCount = menuList.size() / 3;
            }
            return rowCount;
        } else {
            // No menu data: fall back to the four rows of built-in menus
            rowCount = 0;
            // With both statics zeroed, no position equals rowCount - 1 (which is -1), so getView
            // treats every fallback row as a full three-cell row.
            remainder = 0;
            return 4;
        }
    }

    /**
     * Returns the position itself, boxed, rather than a bean; callers that need a menu entry must
     * index menuList by 3*position+column.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    /**
     * Ids are just row positions.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds row position to three cells whose flat indices are 3*position, 3*position+1 and
     * 3*position+2; for example, row 2 shows menuList entries 6, 7 and 8.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A short last row gets a row of its own, so its unused cells keep no content or
        // listener from a recycled row.
        if (convertView == null || position == rowCount - 1 && remainder != 0) {
            convertView = inflater.inflate(R.layout.item_home_menu, null);
        }
        // A new holder is built on every call and never stored on the view, so all twelve child
        // lookups run each time; it only groups the views locally.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.frameLayout_left = (FrameLayout) convertView.findViewById(R.id.home_menu_left);
        viewHolder.frameLayout_center = (FrameLayout) convertView.findViewById(R.id.home_menu_center);
        viewHolder.frameLayout_right = (FrameLayout) convertView.findViewById(R.id.home_menu_right);
        viewHolder.menu_name_left = (TextView) convertView.findViewById(R.id.menu_name_left);
        viewHolder.menu_name_center = (TextView) convertView.findViewById(R.id.menu_name_center);
        viewHolder.menu_name_right = (TextView) convertView.findViewById(R.id.menu_name_right);
        viewHolder.menu_icon_left = (ImageView) convertView.findViewById(R.id.menu_img_left);
        viewHolder.menu_icon_center = (ImageView) convertView.findViewById(R.id.menu_img_center);
        viewHolder.menu_icon_right = (ImageView) convertView.findViewById(R.id.menu_img_right);
        viewHolder.msg_uread_left = (TextView) convertView.findViewById(R.id.msg_unread_left);
        viewHolder.msg_uread_center = (TextView) convertView.findViewById(R.id.msg_unread_center);
        viewHolder.msg_uread_right = (TextView) convertView.findViewById(R.id.msg_unread_right);

        // Placeholder beans, replaced by list entries for each cell that gets data.
        HomeMenuBean homeMenuBean_left = new HomeMenuBean();
        HomeMenuBean homeMenuBean_center = new HomeMenuBean();
        HomeMenuBean homeMenuBean_right = new HomeMenuBean();
        if (menuList.size() > 0) {
            // On the last row, remainder decides how many cells get data: 1 fills only the left
            // cell, 2 fills left and centre, and 0 fills all three like any other row.
            if (position == rowCount - 1) {
                if (remainder == 1) {
                    // (position + 1) * 3 - 3 equals 3 * position, the first cell of the row; with
                    // 7 menus the last row is 2, and it reads index 6, its only item.
                    homeMenuBean_left = menuList.get((position + 1) * 3 - 3);
                    viewHolder.menu_name_left.setText(homeMenuBean_left.getMenuName());
                    // Color.parseColor throws IllegalArgumentException on a colour string it
                    // cannot parse, so each bean's background colour must be in a form it accepts,
                    // such as #RRGGBB.
                    viewHolder.frameLayout_left.setBackgroundColor(Color.parseColor(homeMenuBean_left.getMenuBgColor()));
                    CrmImageCache.readCache(appContext, viewHolder.menu_icon_left, homeMenuBean_left.getMenuIcon(),
                            defaultBitmap);

                    // The badge shows only for a self-type entry whose location is view|msgcenter,
                    // and only while Main.unReadMsgCount is non-zero. Otherwise it is set to GONE,
                    // which also clears a badge left on a reused view.
                    if (homeMenuBean_left.getMenuType().equals("self")
                            && homeMenuBean_left.getMenuLoc().equals("view|msgcenter") && Main.unReadMsgCount != 0) {
                        viewHolder.msg_uread_left.setVisibility(View.VISIBLE);
                        viewHolder.msg_uread_left.setText(Main.unReadMsgCount + "");
                    } else {
                        viewHolder.msg_uread_left.setVisibility(View.GONE);
                    }
                    viewHolder.frameLayout_left.setOnClickListener(onClickListener);
                } else if (remainder == 2) {
                    // With remainder 2, for example 8 menus, rowCount is 3 and the last row reads
                    // indices 6 and 7.
                    homeMenuBean_left = menuList.get((position + 1) * 3 - 3);
                    homeMenuBean_center = menuList.get((position + 1) * 3 - 2);
                    viewHolder.menu_name_left.setText(homeMenuBean_left.getMenuName());
                    viewHolder.frameLayout_left.setBackgroundColor(Color.parseColor(homeMenuBean_left.getMenuBgColor()));
                    CrmImageCache.readCache(appContext, viewHolder.menu_icon_left, homeMenuBean_left.getMenuIcon(),
                            defaultBitmap);

                    if (homeMenuBean_left.getMenuType().equals("self")
                            && homeMenuBean_left.getMenuLoc().equals("view|msgcenter") && Main.unReadMsgCount != 0) {
                        viewHolder.msg_uread_left.setVisibility(View.VISIBLE);
                        viewHolder.msg_uread_left.setText(Main.unReadMsgCount + "");
                    } else {
                        viewHolder.msg_uread_left.setVisibility(View.GONE);
                    }

                    viewHolder.menu_name_center.setText(homeMenuBean_center.getMenuName());
                    viewHolder.frameLayout_center
                            .setBackgroundColor(Color.parseColor(homeMenuBean_center.getMenuBgColor()));
                    CrmImageCache.readCache(appContext, viewHolder.menu_icon_center, homeMenuBean_center.getMenuIcon(),
                            defaultBitmap);

                    if (homeMenuBean_center.getMenuType().equals("self")
                            && homeMenuBean_center.getMenuLoc().equals("view|msgcenter") && Main.unReadMsgCount != 0) {
                        viewHolder.msg_uread_center.setVisibility(View.VISIBLE);
                        viewHolder.msg_uread_center.setText(Main.unReadMsgCount + "");
                    } else {
                        viewHolder.msg_uread_center.setVisibility(View.GONE);
                    }

                    viewHolder.frameLayout_left.setOnClickListener(onClickListener);
                    viewHolder.frameLayout_center.setOnClickListener(onClickListener);
                } else {
                    // Reached when remainder is 0, so the last row is full; with 9 menus, row 2
                    // reads 6, 7 and 8.
                    homeMenuBean_left = menuList.get((position + 1) * 3 - 3);
                    homeMenuBean_center = menuList.get((position + 1) * 3 - 2);
                    homeMenuBean_right = menuList.get((position + 1) * 3 - 1);
                    viewHolder.menu_name_left.setText(homeMenuBean_left.getMenuName());
                    viewHolder.frameLayout_left.setBackgroundColor(Color.parseColor(homeMenuBean_left.getMenuBgColor()));
                    CrmImageCache.readCache(appContext, viewHolder.menu_icon_left, homeMenuBean_left.getMenuIcon(),
                            defaultBitmap);

                    if (homeMenuBean_left.getMenuType().equals("self")
                            && homeMenuBean_left.getMenuLoc().equals("view|msgcenter") && Main.unReadMsgCount != 0) {
                        viewHolder.msg_uread_left.setVisibility(View.VISIBLE);
                        viewHolder.msg_uread_left.setText(Main.unReadMsgCount + "");
                    } else {
                        viewHolder.msg_uread_left.setVisibility(View.GONE);
                    }

                    viewHolder.menu_name_center.setText(homeMenuBean_center.getMenuName());
                    viewHolder.frameLayout_center
                            .setBackgroundColor(Color.parseColor(homeMenuBean_center.getMenuBgColor()));
                    CrmImageCache.readCache(appContext, viewHolder.menu_icon_center, homeMenuBean_center.getMenuIcon(),
                            defaultBitmap);

                    if (homeMenuBean_center.getMenuType().equals("self")
                            && homeMenuBean_center.getMenuLoc().equals("view|msgcenter") && Main.unReadMsgCount != 0) {
                        viewHolder.msg_uread_center.setVisibility(View.VISIBLE);
                        viewHolder.msg_uread_center.setText(Main.unReadMsgCount + "");
                    } else {
                        viewHolder.msg_uread_center.setVisibility(View.GONE);
                    }

                    viewHolder.menu_name_right.setText(homeMenuBean_right.getMenuName());
                    viewHolder.frameLayout_right
                            .setBackgroundColor(Color.parseColor(homeMenuBean_right.getMenuBgColor()));
                    CrmImageCache.readCache(appContext, viewHolder.menu_icon_right, homeMenuBean_right.getMenuIcon(),
                            defaultBitmap);

                    if (homeMenuBean_right.getMenuType().equals("self")
                            && homeMenuBean_right.getMenuLoc().equals("view|msgcenter") && Main.unReadMsgCount != 0) {
                        viewHolder.msg_uread_right.setVisibility(View.VISIBLE);
                        viewHolder.msg_uread_right.setText(Main.unReadMsgCount + "");
                    } else {
                        viewHolder.msg_uread_right.setVisibility(View.GONE);
                    }

                    viewHolder.frameLayout_left.setOnClickListener(onClickListener);
                    viewHolder.frameLayout_center.setOnClickListener(onClickListener);
                    viewHolder.frameLayout_right.setOnClickListener(onClickListener);
                }
            } else {
                // Rows before the last always hold three list entries, because only the last row
                // can be short.
                homeMenuBean_left = menuList.get((position + 1) * 3 - 3);
                homeMenuBean_center = menuList.get((position + 1) * 3 - 2);
                homeMenuBean_right = menuList.get((position + 1) * 3 - 1);
                viewHolder.menu_name_left.setText(homeMenuBean_left.getMenuName());
                viewHolder.frameLayout_left.setBackgroundColor(Color.parseColor(homeMenuBean_left.getMenuBgColor()));
                CrmImageCache.readCache(appContext, viewHolder.menu_icon_left, homeMenuBean_left.getMenuIcon(),
                        defaultBitmap);

                if (homeMenuBean_left.getMenuType().equals("self")
                        && homeMenuBean_left.getMenuLoc().equals("view|msgcenter") && Main.unReadMsgCount != 0) {
                    viewHolder.msg_uread_left.setVisibility(View.VISIBLE);
                    viewHolder.msg_uread_left.setText(Main.unReadMsgCount + "");
                } else {
                    viewHolder.msg_uread_left.setVisibility(View.GONE);
                }

                viewHolder.menu_name_center.setText(homeMenuBean_center.getMenuName());
                viewHolder.frameLayout_center.setBackgroundColor(Color.parseColor(homeMenuBean_center.getMenuBgColor()));
                CrmImageCache.readCache(appContext, viewHolder.menu_icon_center, homeMenuBean_center.getMenuIcon(),
                        defaultBitmap);

                if (homeMenuBean_center.getMenuType().equals("self")
                        && homeMenuBean_center.getMenuLoc().equals("view|msgcenter") && Main.unReadMsgCount != 0) {
                    viewHolder.msg_uread_center.setVisibility(View.VISIBLE);
                    viewHolder.msg_uread_center.setText(Main.unReadMsgCount + "");
                } else {
                    viewHolder.msg_uread_center.setVisibility(View.GONE);
                }

                viewHolder.menu_name_right.setText(homeMenuBean_right.getMenuName());
                viewHolder.frameLayout_right.setBackgroundColor(Color.parseColor(homeMenuBean_right.getMenuBgColor()));
                CrmImageCache.readCache(appContext, viewHolder.menu_icon_right, homeMenuBean_right.getMenuIcon(),
                        defaultBitmap);

                if (homeMenuBean_right.getMenuType().equals("self")
                        && homeMenuBean_right.getMenuLoc().equals("view|msgcenter") && Main.unReadMsgCount != 0) {
                    viewHolder.msg_uread_right.setVisibility(View.VISIBLE);
                    viewHolder.msg_uread_right.setText(Main.unReadMsgCount + "");
                } else {
                    viewHolder.msg_uread_right.setVisibility(View.GONE);
                }

                viewHolder.frameLayout_left.setOnClickListener(onClickListener);
                viewHolder.frameLayout_center.setOnClickListener(onClickListener);
                viewHolder.frameLayout_right.setOnClickListener(onClickListener);
            }
        } else {
            if (position == rowCount - 1) {
                if (remainder == 2) {
                    viewHolder.menu_name_left.setText(menus[(position + 1) * 3 - 3]);
                    if ((position + 1) * 3 - 3 == 9) {
                        viewHolder.frameLayout_left.setBackgroundColor(Color.parseColor("#ea3c00"));
                    } else {
                        viewHolder.frameLayout_left.setBackgroundColor(Color.parseColor("#1ba0e1"));
                    }
                    viewHolder.menu_icon_left.setImageResource(images[(position + 1) * 3 - 3]);

                    viewHolder.menu_name_center.setText(menus[(position + 1) * 3 - 2]);
                    viewHolder.frameLayout_center.setBackgroundColor(Color.parseColor("#1ba0e1"));

                    if (Main.unReadMsgCount != 0 && position == 0) {
                        viewHolder.msg_uread_center.setVisibility(View.VISIBLE);
                        viewHolder.msg_uread_center.setText(Main.unReadMsgCount + "");
                    } else {
                        viewHolder.msg_uread_center.setVisibility(View.GONE);
                    }

                    viewHolder.menu_icon_center.setImageResource(images[(position + 1) * 3 - 2]);

                    viewHolder.frameLayout_left.setOnClickListener(onClickListener);
                    viewHolder.frameLayout_center.setOnClickListener(onClickListener);
                }
            } else {
                // Fallback rows 0 to 3 take menus and images at indices 3*position to
                // 3*position+2, which covers all twelve built-in entries.
                viewHolder.menu_name_left.setText(menus[(position + 1) * 3 - 3]);
                // Index 9 is the left cell of row 3 and gets the #ea3c00 background; every other
                // left cell uses #1ba0e1.
                if ((position + 1) * 3 - 3 == 9) {
                    viewHolder.frameLayout_left.setBackgroundColor(Color.parseColor("#ea3c00"));
                } else {
                    viewHolder.frameLayout_left.setBackgroundColor(Color.parseColor("#1ba0e1"));
                }
                viewHolder.menu_icon_left.setImageResource(images[(position + 1) * 3 - 3]);
                viewHolder.menu_name_center.setText(menus[(position + 1) * 3 - 2]);
                viewHolder.frameLayout_center.setBackgroundColor(Color.parseColor("#1ba0e1"));
                // The only fallback badge sits on index 1, the centre of row 0, which the click
                // listener opens as the Message screen.
                if (Main.unReadMsgCount != 0 && position == 0) {
                    viewHolder.msg_uread_center.setVisibility(View.VISIBLE);
                    viewHolder.msg_uread_center.setText(Main.unReadMsgCount + "");
                } else {
                    viewHolder.msg_uread_center.setVisibility(View.GONE);
                }
                viewHolder.menu_icon_center.setImageResource(images[(position + 1) * 3 - 2]);
                viewHolder.menu_name_right.setText(menus[(position + 1) * 3 - 1]);
                // Index 8, the right cell of row 2, is the other cell with the #ea3c00 background;
                // the remaining right cells use #1ba0e1.
                if ((position + 1) * 3 - 1 == 8) {
                    viewHolder.frameLayout_right.setBackgroundColor(Color.parseColor("#ea3c00"));
                } else {
                    viewHolder.frameLayout_right.setBackgroundColor(Color.parseColor("#1ba0e1"));
                }
                viewHolder.menu_icon_right.setImageResource(images[(position + 1) * 3 - 1]);

                viewHolder.frameLayout_left.setOnClickListener(onClickListener);
                viewHolder.frameLayout_center.setOnClickListener(onClickListener);
                viewHolder.frameLayout_right.setOnClickListener(onClickListener);
            }
        }
        // Every cell, including an unused one in a short last row, is tagged with its flat index.
        // The click listener parses this tag back to an int to find the bean or built-in entry.
        viewHolder.frameLayout_left.setTag((position + 1) * 3 - 3);
        viewHolder.frameLayout_center.setTag((position + 1) * 3 - 2);
        viewHolder.frameLayout_right.setTag((position + 1) * 3 - 1);
        return convertView;
    }

    /**
     * Groups the three cells of one row: each cell has a frame that takes the click and
     * background, a name, an icon and an unread badge.
     */
    private class ViewHolder {
        FrameLayout frameLayout_left, frameLayout_center, frameLayout_right;
        TextView menu_name_left, menu_name_center, menu_name_right;
        ImageView menu_icon_left, menu_icon_center, menu_icon_right;
        TextView msg_uread_left, msg_uread_center, msg_uread_right;
    }

    /**
     * One listener is shared by all cells. It learns which cell was tapped only from the view's
     * tag, so it works only on views tagged in getView.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is an Integer, so toString followed by parseInt gives back the same flat
            // index.
            int position = Integer.parseInt(v.getTag().toString());
            if (menuList.size() > 0) {
                // The flat menu index; for example, the centre cell of row 2 gives 7.
                HomeMenuBean homeMenuBean = menuList.get(position);
                // Records an analytics event named IGrid with the menu's tag before any
                // navigation, whatever the type.
                MobclickAgent.onEvent(context, "IGrid", homeMenuBean.getMenuTag());
                CrmLog.LOG("location : ", "location : " + homeMenuBean.getMenuLoc() + "\n" + "menu type : "
                        + homeMenuBean.getMenuType());
                // Type self maps the location to one of the app's screens; url opens the location
                // in WebPage; doopen launches another installed app; any other type only logs.
                if (homeMenuBean.getMenuType().equals("self")) {
                    if (homeMenuBean.getMenuLoc().equals("view|msgcenter")) {
                        // Each navigation uses an explicit Intent built on the adapter's context.
                        Intent intent = new Intent();
                        intent.setClass(context, Message.class);
                        context.startActivity(intent);
                    }
                    else if (homeMenuBean.getMenuLoc().equals("view|aboutus")) {
                        Intent intent = new Intent();
                        intent.setClass(context, CustomerService.class);
                        context.startActivity(intent);
                    }
                    else if (homeMenuBean.getMenuLoc().equals("view|search")) {
                        Intent intent = new Intent();
                        intent.setClass(context, Search.class);
                        context.startActivity(intent);
                    }
                    else if (homeMenuBean.getMenuLoc().equals("view|hotsoft")) {
                        Intent intent = new Intent();
                        intent.setClass(context, SoftDownCenter.class);
                        context.startActivity(intent);
                    }
                    else if (homeMenuBean.getMenuLoc().equals("view|art")) {
                        Intent intent = new Intent();
                        intent.setClass(context, ArtActivity.class);
                        context.startActivity(intent);
                    }else {
                        // String.split takes a regular expression, so the bar is escaped; an
                        // unescaped | is an empty alternation and would split between every
                        // character. Locations whose first segment is list open AppCategory.
                        if(homeMenuBean.getMenuLoc().split("\\|")[0].equals("list")){
                            String []lists=homeMenuBean.getMenuLoc().split("\\|");
                            Intent intent =new Intent();
                            intent.putExtra("title", homeMenuBean.getMenuName());
                            // For example, list|abc|2 sets url to abc and tab_one to 2, while
                            // list|abc sets only url to abc.
                            if (lists.length==3){   
                                intent.putExtra("url", lists[1]);
                                intent.putExtra("tab_one", lists[2]);
                            }
                            else{
                                intent.putExtra("url", lists[1]);
                            }
                            // AppCategory receives the menu name as title along with the extras
                            // set above.
                            intent.setClass(context, AppCategory.class);
                            context.startActivity(intent);
                        }
                    }
                }
                else if (homeMenuBean.getMenuType().equals("url")) {

                    Intent intent = new Intent();
                    intent.putExtra("title", homeMenuBean.getMenuName());
                    // The whole location string is used as the url, with no splitting.
                    intent.putExtra("url", homeMenuBean.getMenuLoc());
                    intent.setClass(context, WebPage.class);
                    context.startActivity(intent);

                }
                else if (homeMenuBean.getMenuType().equals("doopen")) {
                    // The location holds two bar-separated parts, both passed to
                    // UiHelp.openSoftware. A NameNotFoundException is only printed, so the tap
                    // then does nothing visible.
                    String[] doopen = homeMenuBean.getMenuLoc().split("\\|");
                    try {
                        UiHelp.openSoftware(context, doopen[0], doopen[1]);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }else {
                // Fallback taps are routed by flat index: 0 opens CustomerService, 1 opens
                // Message, 4 launches the app with package com.tencent.mm, 12 opens ArtActivity,
                // and any other index shows a toast.
                if (position == 0) {
                    Intent intent = new Intent();
                    intent.setClass(context, CustomerService.class);
                    context.startActivity(intent);
                }
                else if (position == 1) {
                    Intent intent = new Intent();
                    intent.setClass(context, Message.class);
                    context.startActivity(intent);
                }
                else if (position == 4) {
                    try {
                        // Only a package name is given; the second argument is null, unlike the
                        // doopen route, which passes the second location segment.
                        UiHelp.openSoftware(context, "com.tencent.mm", null);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                else if (position == 12) {
                    Intent intent = new Intent();
                    intent.setClass(context, ArtActivity.class);
                    context.startActivity(intent);
                }
                else {
                    Toast.makeText(context, "网络不给力!", 2000).show();
                }
            }

        }
    };
}
