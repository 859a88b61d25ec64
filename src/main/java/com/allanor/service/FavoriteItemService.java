/*
 * Manages favourites. Paging reads go to FavoriteItemDao, using the number of items already shown.
 * Favouriting and unfavouriting set the Item flag at once on the calling thread, then write the
 * database on a BgThread and post a confirmation toast through a main-looper Handler. Sharing
 * posts the item's title and link as a Weibo status. If the stored token is not valid, a login
 * dialog appears first, and the share runs only after loginSuccess.
 */
package com.allanor.service;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Toast;

import com.allanor.activity.BaseActivity;
import com.allanor.api.WeiboHelper;
import com.allanor.base.App;
import com.allanor.base.BgThread;
import com.allanor.base.XGException;
import com.allanor.dao.FavoriteItemDao;
import com.allanor.model.Item;
import com.allanor.model.SectionData;
import com.allanor.model.SectionType;
import com.allanor.util.CompatUtils;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;

import java.util.List;

/**
 * 收藏Service
 */
public class FavoriteItemService {

    /**
     * DataService hands the favourites section here in place of the network and FileCache.
     */
    public static SectionData loadFirstSectionData() throws XGException {
        final SectionData sectionData = new SectionData();
        sectionData.setSectionType(SectionType.fav);
        sectionData.setItems(getFirstItemList());
        return sectionData;
    }

    public static List<Item> getFirstItemList() {
        // Asks the DAO with 0 and 20; getNextItemList passes the count already loaded in place of
        // 0, with the same 20.
        return FavoriteItemDao.getFavItemList(0, 20, App.getInstance());
    }

    public static List<Item> getNextItemList(final int itemCount) {
        return FavoriteItemDao.getFavItemList(itemCount, 20, App.getInstance());
    }

    public static void asyncFavoriteItem(final Item item) {
        // The flag and the millisecond favourite time are set before the background write, so
        // screens holding this Item see the change at once.
        item.setFav(true);
        item.setFavTime(System.currentTimeMillis());
        // The Handler is tied to the main looper because the toast has to run on the UI thread,
        // not on the BgThread.
        final Handler handler = new Handler(App.getInstance().getMainLooper());
        new BgThread() {
            @Override
            public void doTask() {
                FavoriteItemDao.favItem(item, App.getInstance());
                // The toast is posted only after the DAO call returns.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(App.getInstance(), "收藏成功",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }.start();
    }

    public static void asyncUnFavoriteItem(final Item item) {
        // Only the flag is cleared; the earlier favourite time stays on the Item.
        item.setFav(false);
        final Handler handler = new Handler(App.getInstance().getMainLooper());
        new BgThread() {
            @Override
            public void doTask() {
                FavoriteItemDao.unFavItem(item, App.getInstance());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(App.getInstance(), "取消收藏成功",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }.start();
    }

    /**
     * The activity is needed both to build the dialog and to start the Weibo login.
     */
    public static void asyncShareFavoritedItem(final Item item,
                                               final BaseActivity activity) {
        // Without a valid token the user is asked to log in. Cancelling, loginFail and
        // getUserInfoSuccess do nothing, so the item is shared only after a successful login.
        if (!WeiboHelper.isWeiboValid()) {
            AlertDialog.Builder alert = CompatUtils.getCompatDialogBuilder(activity);
            alert.setMessage("您需要登录新浪微博");
            alert.setPositiveButton("登录",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog,
                                            final int whichButton) {
                            activity.loginWeibo(new BaseActivity.WeiboLoginResult() {
                                @Override
                                public void loginSuccess() {
                                    shareFavoriteItem(item);
                                }

                                @Override
                                public void loginFail() {
                                }

                                @Override
                                public void getUserInfoSuccess() {
                                }
                            });
                        }
                    });
            alert.setNegativeButton("取消", null);
            alert.show();
        } else {
            shareFavoriteItem(item);
        }
    }

    private static void shareFavoriteItem(final Item item) {

        // The access token is read at call time, so a token stored by a login that just finished
        // is picked up.
        StatusesAPI statusesAPI = new StatusesAPI(WeiboHelper.readAccessToken(App.getInstance()));

        // Plain string concatenation is used, so a null title or link appears as the text "null"
        // in the post.
        String content = item.getArticleTitle()+" "+item.getArticleLink()+" （来自 @示例应用）";
        RequestListener listener = new RequestListener() {
            @Override
            public void onWeiboException(WeiboException e) {
            }

            @Override
            public void onComplete(String response) {
            }
        };
        // The coordinates are sent as "0.0". Both listener callbacks are empty, so neither success
        // nor failure is reported to the user.
        statusesAPI.update(content, "0.0", "0.0", listener);
    }
}
