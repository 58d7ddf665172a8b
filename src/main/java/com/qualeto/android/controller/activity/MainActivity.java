/*
 * Main reading screen: a sliding channel menu sits behind a list of articles for the selected
 * channel. onCreate may first open a cover screen (request 27), then puts ChannelListFragment in
 * the menu frame and ReaderListFragment in the content frame. If the user is not yet
 * authenticated, onCreate runs AuthenticateTask before initData. initData loads the channel list
 * in the background, from the network or from a file cache, and selects MAIN. The channel type
 * read there from manifest metadata is kept in a field that selectChannel and viewFullArticle read
 * later. Articles open with request 34, and a second Back press within two seconds clears the
 * activity stack.
 */
package com.qualeto.android.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.androidquery.util.AQUtility;
import com.google.inject.Inject;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.TrackedRoboSlidingFragmentActivity;
import com.qualeto.android.SITE.app_abxqgZIT.R;
import com.qualeto.android.controller.adapter.ChannelListAdapter;
import com.qualeto.android.controller.fragment.ChannelListFragment;
import com.qualeto.android.controller.fragment.ReaderListFragment;
import com.qualeto.android.controller.task.AuthenticateTask;
import com.qualeto.android.controller.task.FlushViewRecordsTask;
import com.qualeto.android.controller.task.LoadUserDetailInfoTask;
import com.qualeto.android.controller.task.QualetoAsyncTask;
import com.qualeto.android.model.domain.ArticleInfo;
import com.qualeto.android.model.domain.ChannelItem;
import com.qualeto.android.model.domain.ChannelType;
import com.qualeto.android.model.domain.Order;
import com.qualeto.android.model.helper.FileHelper;
import com.qualeto.android.model.helper.HttpHelper;
import com.qualeto.android.model.service.ActivityService;
import com.qualeto.android.model.service.ArticlePageFactory;
import com.qualeto.android.model.service.UserService;
import com.qualeto.android.receiver.NetworkStateChangeReceiver;
import com.qualeto.android.util.ToastUtil;
import com.qualeto.android.util.Utils;
import com.qualeto.android.view.ProgressingDialog;
import com.qualeto.model.domain.mobile.MobileCollectionFolder;
import com.qualeto.model.domain.mobile.MobileSiteCategory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

import roboguice.activity.event.OnDestroyEvent;
import roboguice.event.Observes;

/**
 * 显示阅读列表的主页面。
 */
public class MainActivity extends TrackedRoboSlidingFragmentActivity {

    /**
     * Key used both in the launching intent and in saved instance state; startFrom sets it to
     * true.
     */
    private static final String EXTRA_SKIP_COVER = "skipCover";

    /**
     * Assigned on the background thread in initData's call(), so it is null until the channel load
     * has read the manifest.
     */
    private ChannelType type;

    @Inject
    private ArticlePageFactory articlePageFactory;

    @Inject
    private ActivityService activityService;

    @Inject
    private NetworkStateChangeReceiver networkReceiver;

    @Inject
    private UserService userService;

    @Inject
    private AuthenticateTask authenticateTask;

    @Inject
    private LoadUserDetailInfoTask loadUserDetailInfoTask;

    /**
     * Set only once initData registers networkReceiver, so onDestroy does not unregister a
     * receiver that was never registered.
     */
    private boolean receiverRegistered;
    private ChannelListFragment channelListFrag;
    private ReaderListFragment readerListFrag;
    private PopupWindow sortPopup;

    private Toast exitToast;
    /**
     * Starts at 0, so the first Back press always falls into the branch that shows the toast.
     */
    private long lastBackInMillis;

    /**
     * Guards viewFullArticle against opening a second article; it is cleared when request 34
     * returns.
     */
    private boolean showingArticle;
    private boolean skipCover;

    /**
     * One fragment instance per class, filled lazily by getFragment; created in onCreate, so
     * getFragment must not run before that.
     */
    private Map<Class<? extends Fragment>, Fragment> activeFragments;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When extras are null, skipCover stays false and the cover screen is shown.
        activityService.add(this, false);

        boolean authenticated = userService.checkAuthentication();
        Bundle extras = Utils.getExtras(savedInstanceState, this);
        if (extras != null) {
            skipCover = extras.getBoolean(EXTRA_SKIP_COVER);
        }
        if (!skipCover) {
            Intent intent = new Intent(this, CoverActivity.class);
            intent.putExtra("authenticated", authenticated);
            // If the cover returns RESULT_OK for request 27, onActivityResult finishes this
            // activity.
            startActivityForResult(intent, 27);

            // An unauthenticated user who is shown the cover leaves this activity here, so the
            // authentication branch further down runs only when the cover was skipped.
            if (!authenticated) {
                finish();
                return;
            }
        }

        // Must come before the getFragment calls below, because getFragment reads this map.
        activeFragments = new HashMap<Class<? extends Fragment>, Fragment>();
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        // 初始化SlidingMenu
        setBehindContentView(R.layout.menu_frame);
        channelListFrag = getFragment(ChannelListFragment.class);
        transaction.replace(R.id.menu_frame, channelListFrag);

        setContentView(R.layout.content_frame);
        readerListFrag = getFragment(ReaderListFragment.class);
        transaction.replace(R.id.content_frame, readerListFrag);
        transaction.commit();

        SlidingMenu menu = getSlidingMenu();
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow_left);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setFadeDegree(0.35f);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        if (!authenticated) {
            try {
                // Cancelling first keeps a previous run from overlapping; a cancel the task
                // rejects with UnsupportedOperationException is ignored, and execute still runs.
                authenticateTask.cancel(true);
            } catch (UnsupportedOperationException e) {
                // do nothing
            }
            authenticateTask.execute(this, new AuthenticateTask.LoadCallback() {

                @Override
                protected void onSuccess() {
                    initData();
                }

                @Override
                protected void onException() {
                    // If authentication fails, the screen closes without loading any channels.
                    finish();
                }
            });
        } else {
            initData();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps skipCover across recreation, so onCreate, which reads extras with
        // savedInstanceState, does not show the cover again.
        outState.putBoolean(EXTRA_SKIP_COVER, skipCover);
        super.onSaveInstanceState(outState);
    }

    /**
     * 初始化数据，读取频道、文章列表。
     */
    private void initData() {
        // The task's fields are injected; the progress dialog is shown before call() runs and is
        // dismissed in onFinally or when the activity is destroyed.
        new QualetoAsyncTask<List<ChannelItem>>(this) {
            @Inject
            private FileHelper fileHelper;

            @Inject
            private HttpHelper httpHelper;

            private ProgressingDialog progressDialog;

            @Override
            protected void onPreExecute() throws Exception {
                progressDialog = new ProgressingDialog(context,
                        R.string.loading_channels);
                progressDialog.show();
            }

            @Override
            public List<ChannelItem> call() throws Exception {
                Bundle metadata = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA).metaData;
                // If the manifest lacks QUALETO_TYPE or has an unknown value, valueOf throws, and
                // the whole load fails rather than falling back to the cache.
                type = ChannelType.valueOf(metadata.getString("QUALETO_TYPE"));
                // Sent as obSiteId for SITE apps and as sn for every other type.
                String qualetoId = metadata.getString("QUALETO_ID");
                Map<String, Object> params = new HashMap<String, Object>();
                List<ChannelItem> channels;
                String filename = getString(R.string.path_reader_channels_filename);
                // An IOException from the network request or from the cache write makes the code
                // replace the list with the last cached copy. Each successful fetch overwrites
                // that copy.
                try {
                    channels = new ArrayList<ChannelItem>();
                    if (type == ChannelType.SITE) {
                        params.put("obSiteId", qualetoId);
                        List<MobileSiteCategory> categories = httpHelper.get(
                                type.getChannelUrl(), params,
                                new TypeReference<ArrayList<MobileSiteCategory>>() {
                                }, "categories"
                        );
                        for (MobileSiteCategory category : categories) {
                            channels.add(new ChannelItem(category));
                        }
                    } else {
                        params.put("sn", qualetoId);
                        List<MobileCollectionFolder> folderInfos = httpHelper
                                .get(
                                        type.getChannelUrl(),
                                        params,
                                        new TypeReference<ArrayList<MobileCollectionFolder>>() {
                                        },
                                        "collectionFolderInfos"
                                );
                        for (MobileCollectionFolder folderInfo : folderInfos) {
                            channels.add(new ChannelItem(folderInfo));
                        }
                    }
                    fileHelper.write(channels, filename, false);
                } catch (IOException e) {
                    logger.w("Fallback to get channels from file cache.", e);
                    channels = fileHelper
                            .read(filename,
                                    new TypeReference<List<ChannelItem>>() {
                                    });
                }
                return channels;
            }

            /**
             * 读取所有频道，并选中其中的一个，获取该频道的文章列表。
             */
            @Override
            protected void onSuccess(List<ChannelItem> result) throws Exception {
                // Order is fixed: index 0 is MY_LIKES, index 1 is MAIN, then the fetched channels,
                // so get(1) below always selects MAIN. With 3 fetched channels the menu has 5
                // entries.
                List<ChannelItem> channels = new ArrayList<ChannelItem>();
                channels.add(ChannelItem.MY_LIKES);
                channels.add(ChannelItem.MAIN);
                channels.addAll(result);
                ChannelListAdapter channelListAdapter = channelListFrag
                        .getChannelListAdapter();
                channelListAdapter.setChannels(channels);
                selectChannel(channels.get(1));
            }

            // Runs on the roboguice OnDestroyEvent, stopping the background load and closing the
            // dialog if the activity goes away mid-load.
            protected void onActivityDestroy(@Observes OnDestroyEvent event) {
                logger.d("Killing background thread " + this);
                progressDialog.dismiss();
                cancel(true);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                progressDialog.dismiss();
            }
        }.execute();

        // Only reached through initData, so the receiver is registered only after authentication
        // has succeeded or was already in place.
        registerReceiver(networkReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
        receiverRegistered = true;

        // 同步查看记录
        new FlushViewRecordsTask(this).execute();
        //初始化文章页面
        articlePageFactory.prepare();
    }

    /**
     * 选中并正在查看的频道。
     *
     * @param channel 频道
     */
    private void selectChannel(ChannelItem channel) {
        // MY_LIKES needs a logged-in user. Otherwise the login screen opens and the current
        // channel, its list and its title are left as they were.
        if (ChannelItem.MY_LIKES.equals(channel) && !userService.isLoggedIn()) {
            LoginActivity.startFrom(this);
        } else {
            ChannelListAdapter channelListAdapter = channelListFrag.getChannelListAdapter();
            channelListAdapter.setCurrentChannel(channel);
            // The website name is hidden for any channel but MY_LIKES; MY_LIKES mixes items from
            // several sources.
            boolean isCommonChannel = !ChannelItem.MY_LIKES.equals(channel);
            readerListFrag.getReaderListAdapter().setHideWebSiteName(isCommonChannel);
            // Sorting is offered only on MAIN in SITE apps; USER apps hide display times on common
            // channels, and a SITE MAIN selection resets the sort icon to TIME_DESC.
            readerListFrag.setSortable(type == ChannelType.SITE && ChannelItem.MAIN.equals(channel));
            if (type == ChannelType.USER) {
                readerListFrag.getReaderListAdapter().setHideDisplayTime(isCommonChannel);
            } else if (ChannelItem.MAIN.equals(channel)) {
                readerListFrag.getSortBy().setImageResource(Order.TIME_DESC.getImageResId());
            }
            // Loads the list for the channel just set as current, then titles the list with that
            // channel's name.
            readerListFrag.getLoadReaderItemsTask().execute(channelListAdapter.getCurrentChannel());
            readerListFrag.setTitle(channelListAdapter.getCurrentChannel().getName());
        }
    }

    // START 监听器事件
    public void onMenuSelected(View view) {
        toggle();
    }

    public void onSortSelected(View view) {
        // The popup is built once and reused. Focusable plus outside-touchable with a background
        // lets a touch outside close it, and closing flips the triangle icon back down.
        if (sortPopup == null) {
            View layout = getLayoutInflater().inflate(R.layout.sort_popup, null);
            sortPopup = new PopupWindow(layout, getResources().getDimensionPixelSize(R.dimen.sort_popup_width),
                    getResources().getDimensionPixelSize(R.dimen.sort_popup_height));
            sortPopup.setFocusable(true);
            sortPopup.setOutsideTouchable(true);
            sortPopup.setBackgroundDrawable(new BitmapDrawable());
            sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    readerListFrag.getTriangle().setImageResource(R.drawable.triangle_down);
                }
            });
        }
        // x offset aligns the popup's right edge with the triangle's right edge, moved 5px right;
        // with a 40px triangle and a 200px popup it is 40 - 200 + 5 = -155. y lifts it a third of
        // the top bar; 48px gives -16.
        sortPopup.showAsDropDown(readerListFrag.getTriangle(), readerListFrag.getTriangle().getWidth()
                - sortPopup.getWidth() + 5, -getResources().getDimensionPixelSize(R.dimen.top_bar_height) / 3);
        readerListFrag.getTriangle().setImageResource(R.drawable.triangle_up);
    }

    public void selectSort(View view) {
        // The popup is closed 50 ms later instead of at once; the sort choice below is applied
        // without waiting for that.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sortPopup.dismiss();
            }
        }, 50);
        // The clicked view's tag must be the exact name of an Order constant, or valueOf throws
        // IllegalArgumentException.
        Order order = Order.valueOf((String) view.getTag());
        readerListFrag.getSortBy().setImageResource(order.getImageResId());
        readerListFrag.getLoadReaderItemsTask().execute(order);
    }

    public void OnChannelSelected(View view) {
        toggle();
        // Each menu row carries its ChannelItem as the view tag.
        ChannelItem channel = (ChannelItem) view.getTag();
        selectChannel(channel);
    }

    public void clickOnSettings(View view) {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    // END 监听器事件

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every Back event, down and up, is consumed, so the default Back handling never runs;
        // other keys go to the superclass.
        boolean stopDefault = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // Example: a press at 10000 ms stores 10000; a second press at 11500 ms exits,
                // because 12000 > 11500, while one at 12500 ms shows the toast again and restarts
                // the window.
                if (lastBackInMillis + 2000 > System.currentTimeMillis()) {
                    // exitToast is non-null here, because the first press always went through the
                    // else branch and created it.
                    exitToast.cancel();
                    activityService.clearActivityStack();
                } else {
                    lastBackInMillis = System.currentTimeMillis();
                    if (exitToast == null) {
                        exitToast = ToastUtil.show(this, R.string.exit_msg,
                                Toast.LENGTH_SHORT);
                    } else {
                        exitToast.show();
                    }
                }
            }
        } else {
            stopDefault = super.dispatchKeyEvent(event);
        }
        return stopDefault;
    }

    @SuppressWarnings("unchecked")
    public <T extends Fragment> T getFragment(Class<T> clazz) {
        T fragment = (T) activeFragments.get(clazz);
        if (fragment == null) {
            try {
                fragment = clazz.newInstance();
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            }
            activeFragments.put(clazz, fragment);
        }
        return fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Request 34 is an article. Reopening is allowed again, and when ArticleActivity reports
        // that the item was read, its itemId is marked as read in the list.
        if (requestCode == 34) {
            showingArticle = false;
            if (resultCode == R.id.result_code_read_article) {
                readerListFrag.addReadItemId(resultData
                        .getStringExtra("itemId"));
            }
        } else if (resultCode == RESULT_OK && requestCode == 27) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skipped when initData never ran, for example after a failed authentication.
        if (receiverRegistered) {
            unregisterReceiver(networkReceiver);
            receiverRegistered = false;
        }
        if (userService.isUserInfoInvalid()) {
            userService.logoutAndClean();
        }
        articlePageFactory.destroy();
        loadUserDetailInfoTask.clearCache();
        // Starts AQuery's background cache cleanup with the two size limits 30,000,000 and
        // 20,000,000.
        AQUtility.cleanCacheAsync(this, 30 * 1000 * 1000, 20 * 1000 * 1000);
    }

    public void viewFullArticle(View view) {
        if (!showingArticle) {
            showingArticle = true;
            // The tag holds the item's position in the reader module's item list.
            int index = (Integer) view.getTag();
            ArticleInfo articleInfo = new ArticleInfo(readerListFrag.getReaderListAdapter()
                    .getReaderModule().getItemInfos().get(index));
            // The site-app flag is set only for items outside MY_LIKES, and it follows whether
            // this app's type is SITE.
            if (!ChannelItem.MY_LIKES.equals(channelListFrag.getChannelListAdapter().getCurrentChannel())) {
                articleInfo.setSiteAppItem(type == ChannelType.SITE);
            }

            // The shared article page starts loading the article before ArticleActivity is
            // launched with the same info and index.
            articlePageFactory.get().load(articleInfo);
            Intent intent = ArticleActivity.createDefaultIntent(MainActivity.this, articleInfo);
            intent.putExtra("index", index);
            startActivityForResult(intent, 34);
        }
    }

    public static void startFrom(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP brings an existing instance to the front, and skipCover keeps the cover screen
        // from appearing again.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_SKIP_COVER, true);
        context.startActivity(intent);
    }
}
