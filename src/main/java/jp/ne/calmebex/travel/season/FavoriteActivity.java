/*
 * Lists the favorites for the selected service from the local SQLite store in a SortableListView.
 * Tapping an entry drops any pending loads and loads that spot through ContentManager, then opens
 * SpotActivity or shows an alert. A long press offers a menu whose first item deletes the
 * favorite, fading the row out before the cursor is requeried. The title bar's right button
 * toggles sort mode, and a data set observer shows that button only while more than one favorite
 * exists. The ContentManager is started in onCreate, paused and resumed with the activity, and
 * stopped in onDestroy.
 */
package jp.ne.calmebex.travel.season;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.Toast;

import jp.ne.calmebex.travel.season.adapter.FavoriteAdapter;
import jp.ne.calmebex.travel.season.anim.DefaultAnimationListener;
import jp.ne.calmebex.travel.season.app.AppConfig;
import jp.ne.calmebex.travel.season.app.CommonAlert;
import jp.ne.calmebex.travel.season.app.GATool;
import jp.ne.calmebex.travel.season.app.TitleBarTool;
import jp.ne.calmebex.travel.season.app.content.ContentManager;
import jp.ne.calmebex.travel.season.app.content.entity.SpotEntity;
import jp.ne.calmebex.travel.season.app.content.loader.SpotLoader;
import jp.ne.calmebex.travel.season.db.Favorite;
import jp.ne.calmebex.travel.season.db.SQLite;
import jp.ne.calmebex.travel.season.widget.SortableListView;

public class FavoriteActivity extends Activity {
    private TitleBarTool titleBar;
    private SortableListView listView;
    /**
     * All loads on this screen share this manager, and its lifecycle follows the activity's
     * lifecycle.
     */
    private ContentManager contentManager;
    private String serviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.favorite);

        // サービスを選択します.
        serviceId = "11";

        // コンテンツローダーを開始します.
        contentManager = new ContentManager(this);
        contentManager.start();

        // タイトルバーの設定です.
        titleBar = new TitleBarTool(getWindow());
        titleBar.getLabel().setText(R.string.title_favorite);
        // The button starts out visible. The adapter observer below corrects its visibility once
        // the cursor is requeried, which onResume does.
        titleBar.getRightButton().setVisibility(View.VISIBLE);
        titleBar.getRightButton().setText(R.string.title_bar_button_sort);
        titleBar.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sort mode flips from the list's current state, and the hint toast appears only
                // when sort mode is switched on.
                boolean enableSort = !listView.getEnableSort();
                listView.setEnableSort(enableSort);
                if (enableSort) {
                    Toast.makeText(FavoriteActivity.this, R.string.favorite_sort_message, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // お気に入りの一覧を表示します.
        listView = (SortableListView) findViewById(R.id.favorite_list);
        listView.setSortButtonResource(R.drawable.favorite_sort);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the cursor row at the tapped position into a Favorite.
                final Favorite favorite = SQLite.toFavorite((Cursor) parent.getItemAtPosition(position));

                // お気に入りを開きます.
                contentManager.cancelAll();
                contentManager.load(new SpotLoader(favorite.getSpotPath()) {
                    // The dialog is only assigned in onContentLoaderStart, so the success and
                    // failure callbacks check it for null before dismissing it.
                    ProgressDialog progress;

                    @Override
                    public void onContentLoaderStart() {
                        progress = ProgressDialog.show(FavoriteActivity.this, favorite.getName(), FavoriteActivity.this.getString(R.string.loading_message));
                        progress.setCancelable(true);

                        // The cancel listener needs this loader, because inside that listener
                        // `this` would refer to the listener itself.
                        final SpotLoader loader = this;
                        progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface listener) {
                                // Cancelling the dialog, for example with the back key, cancels
                                // only this loader.
                                contentManager.cancel(loader);
                            }
                        });
                    }

                    @Override
                    public void onContentLoaderSucceed(SpotEntity entity) {
                        if (progress != null) progress.dismiss();
                        // A disabled spot gets a not-found alert naming the spot instead of being
                        // opened.
                        if (entity.isEnabled()) {
                            // The tracked URL is the configured base URL joined with the
                            // favorite's relative spot path.
                            GATool.trackOpenSpot(serviceId, AppConfig.getBaseUrl() +favorite.getSpotPath());
                            Intent intent = new Intent(FavoriteActivity.this, SpotActivity.class);
                            intent.putExtra(SpotActivity.EXTRA_SERVICE, serviceId);
                            // The loaded entity goes to SpotActivity as an intent extra.
                            intent.putExtra(SpotActivity.EXTRA_SPOT, entity);
                            startActivity(intent);
                        }
                        else {
                            CommonAlert.notFoundSpot(FavoriteActivity.this, entity.getName());
                        }
                    }

                    @Override
                    public void onContentLoaderFailed(Throwable error) {
                        if (progress != null) progress.dismiss();
                        CommonAlert.loadFailed(FavoriteActivity.this);
                    }
                });
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, final View view, int position, long id) {
                final Favorite favorite = SQLite.toFavorite((Cursor) parent.getItemAtPosition(position));

                AlertDialog.Builder builder = new AlertDialog.Builder(FavoriteActivity.this);
                builder.setTitle(favorite.getName());
                builder.setItems(R.array.favorite_long_tap_items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only index 0 of favorite_long_tap_items has an action, which is delete.
                        // Any other choice closes the dialog without doing anything.
                        switch (which) {
                        case 0:
                            SQLite db = new SQLite(FavoriteActivity.this);
                            // The row is deleted by service id and spot id right away, but the
                            // list keeps showing it until the requery after the fade.
                            db.removeFavorite(favorite.getServiceId(), favorite.getSpotId());

                            Animation anim = AnimationUtils.loadAnimation(FavoriteActivity.this, android.R.anim.fade_out);
                            anim.setAnimationListener(new DefaultAnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    ((CursorAdapter) parent.getAdapter()).getCursor().requery();
                                    Toast.makeText(FavoriteActivity.this, R.string.favorite_del_message, Toast.LENGTH_SHORT).show();
                                }
                            });
                            view.startAnimation(anim);

                            break;
                        }
                    }
                });
                builder.show();

                // Returning true consumes the long press so that no normal click follows it.
                return true;
            }
        });
        final FavoriteAdapter adapter = new FavoriteAdapter(this, serviceId);
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // For example, a count of 2 keeps the button visible, while a count of 1 or 0
                // hides it and turns sort mode off, since a single row has nothing to reorder.
                int count = adapter.getCount();

                View button = titleBar.getRightButton();
                if (count > 1) {
                    // The fade-in plays only when the button goes from hidden to visible, so it is
                    // not replayed while the button is already showing.
                    if (button.getVisibility() != View.VISIBLE) {
                        button.startAnimation(AnimationUtils.loadAnimation(FavoriteActivity.this, android.R.anim.fade_in));
                    }
                    button.setVisibility(View.VISIBLE);
                }
                else {
                    if (button.getVisibility() == View.VISIBLE) {
                        button.startAnimation(AnimationUtils.loadAnimation(FavoriteActivity.this, android.R.anim.fade_out));
                    }
                    // Sort mode is switched off here so the list never stays sortable after the
                    // button that toggles it is gone.
                    if (listView.getEnableSort()) {
                        listView.setEnableSort(false);
                    }
                    button.setVisibility(View.GONE);
                }
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        contentManager.resume();
        // 表示更新です.
        ((CursorAdapter) listView.getAdapter()).getCursor().requery();
    }

    @Override
    protected void onPause() {
        super.onPause();
        contentManager.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        contentManager.stop();
    }
}
