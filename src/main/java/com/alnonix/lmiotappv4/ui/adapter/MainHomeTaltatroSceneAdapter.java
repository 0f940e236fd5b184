/*
 * Feeds a RecyclerView of fixed-size scene tiles for one host. Items with types -1 to -4 are fixed
 * tiles (add, all on, all off, security), and every other item wraps a scene record. Lists arrive
 * through setNewData, which filters them through an Rx pipeline, or through setData, which
 * installs them directly; both compare lengths to choose between a full refresh and a range
 * change. In control mode a tap runs the scene through SceneApi and a long press opens the scene
 * editor after a database lookup. Otherwise rows show a remove button that reports to the
 * child-click listener, while moveItem and removeItem reorder the list. Rx work is kept in one
 * CompositeDisposable that is cleared when the adapter leaves its RecyclerView.
 */
package com.alnonix.lmiotappv4.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.alnonix.homeos.zzyzn.R;
import com.alnonix.alnonix_mqtt_sdk.api.SceneApi;
import com.alnonix.alnonix_mqtt_sdk.util.Logger;
import com.alnonix.lmiotappv4.db.AppDatabase;
import com.alnonix.lmiotappv4.db.SceneRepository;
import com.alnonix.lmiotappv4.db.entity.HomeItem;
import com.alnonix.lmiotappv4.db.entity.RecordEntity;
import com.alnonix.lmiotappv4.ui.activity.scene.SceneAddActivity;
import com.alnonix.lmiotappv4.util.ClickThrottle;
import com.alnonix.lmiotappv4.util.DensityUtils;
import com.alnonix.lmiotappv4.util.FeedbackPlayer;
import com.alnonix.lmiotappv4.util.ResourceIconUtils;
import com.alnonix.lmiotappv4.util.rx.RxUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainHomeTaltatroSceneAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Null until the first list is set; getData and getItemCount treat null as an empty list.
     */
    private List<HomeItem> items;
    private Context context;
    private SceneApi sceneApi;
    private LayoutInflater inflater;

    private OnItemClickListener itemClickListener;
    private OnItemChildClickListener itemChildClickListener;

    private int itemWidth; //每简个item的宽度
    private int itemHeight; //每个item的高度
    /**
     * Read when a view is created, for its background, and when a row is bound, for its click
     * behaviour; true means taps run scenes, false shows the remove layout.
     */
    private boolean controlMode = true;

    /**
     * Holds the setNewData pipeline and the editor lookups so they can be stopped together when
     * the adapter is detached.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Host the tiles belong to; it is passed into new HomeItem instances and used as the key for
     * scene lookups.
     */
    private String hostId;

    @Nullable
    public ImageView getIconView() {
        return iconView;
    }

    /**
     * Icon and title views of the row last bound as the -4 tile. They are reset to null when that
     * holder is rebound for another row, so the getters return null until a -4 row is bound again.
     */
    private ImageView iconView;

    private TextView titleView;

    @Nullable
    public TextView getTitleView() {
        return titleView;
    }

    public MainHomeTaltatroSceneAdapter(Context context, String appId, String appToken, String hostId) {
        // Two tiles per row after 32dp are taken off; e.g. on a 1080px screen where 32dp is 96px
        // this gives (1080 - 96) / 2 = 492px wide and (int) (492 / 2.3) = 213px high.
        this.itemWidth = (DensityUtils.getScreenWidth() - DensityUtils.dp2px(32.0F)) / 2;
        this.itemHeight = (int) (this.itemWidth / 2.3);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        // The same hostId feeds both SceneApi and the field; setHostId keeps the two in step
        // afterwards.
        this.sceneApi = new SceneApi(appId, appToken, hostId);
        this.hostId = hostId;
    }

    @NonNull
    public List<HomeItem> getData() {
        if (items == null) {
            // When nothing is set, a fresh empty list is returned, so anything a caller adds to it
            // does not reach the adapter.
            return new ArrayList<>();
        }
        return items;
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Disposes pending loads and lookups, so a setNewData result that has not arrived yet is
        // never applied.
        disposables.clear();
    }

    public void setNewData(@NonNull List<HomeItem> newData) {
        // The incoming list is filtered, collected and switched through
        // RxUtils.ioMainSingleTransformer before it replaces items, so the swap happens in the
        // subscriber and not on return from this call.
        disposables.add(Observable
                .fromIterable(newData)
                .filter(new Predicate<HomeItem>() {
                    @Override
                    public boolean test(HomeItem item) {
                        // Fixed tiles carry no record; any other item is kept only when its data
                        // is non-null, because onBindViewHolder reads the record without a check.
                        return item.getItemType() == -1 ||
                                item.getItemType() == -2 ||
                                item.getItemType() == -3 ||
                                item.getItemType() == -4 ||
                                item.getData() != null;
                    }
                })
                .toList()
                .compose(RxUtils.<List<HomeItem>>ioMainSingleTransformer())
                .subscribe(new Consumer<List<HomeItem>>() {
                    @Override
                    public void accept(List<HomeItem> newItems) {
                        if (items == null || items.isEmpty()) {
                            items = newItems;
                            notifyDataSetChanged();
                        } else {
                            // A shorter list needs a full refresh, since a range-changed notice
                            // cannot drop trailing rows; e.g. 6 rows replaced by 4 goes through
                            // notifyDataSetChanged, and 4 replaced by 6 goes through
                            // notifyItemRangeChanged(0, 6).
                            if (items.size() > newItems.size()) {
                                items = newItems;
                                notifyDataSetChanged();
                            } else {
                                items = newItems;
                                notifyItemRangeChanged(0, items.size());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        Logger.e(e, "setNewData");
                    }
                }));
    }

    public void setOnItemChildClickListener(OnItemChildClickListener itemChildClickListener) {
        this.itemChildClickListener = itemChildClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull final BaseViewHolder holder, int position) {
        HomeItem item = this.items.get(position);
        if (item == null) {
            return;
        }
        // A holder recycled away from the -4 tile must stop exposing its views through getIconView
        // and getTitleView.
        if (iconView == holder.getView(R.id.item_rv_scene_list_icon_iv)) {
            iconView = null;
            titleView = null;
        }

        if (item.getItemType() == -1) {
            holder.setImageResource(R.id.item_rv_scene_list_icon_iv, R.drawable.ic_add);
            holder.setText(R.id.item_rv_scene_list_title_tv, holder.itemView.getContext().getString(R.string.add));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The position is read at click time, so it stays current after moves;
                        // every onItemClick call in this adapter passes null as the adapter.
                        itemClickListener.onItemClick(null, v, holder.getAdapterPosition());
                    }
                }
            });
            // Clears any long-press handler left by a scene row that was bound to this recycled
            // holder earlier.
            holder.itemView.setOnLongClickListener(null);
            return;
        } else if (item.getItemType() == -2) {
            holder.setImageResource(R.id.item_rv_scene_list_icon_iv, R.drawable.ic_area_icon_all_on);
            holder.setText(R.id.item_rv_scene_list_title_tv, holder.itemView.getContext().getString(R.string.area_create_dialog_all_on));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(null, v, holder.getAdapterPosition());
                        // The bounce plays only when a listener exists to handle the tap.
                        playBounceAnimation(v);
                    }
                }
            });
            holder.itemView.setOnLongClickListener(null);
            return;
        } else if (item.getItemType() == -3) {
            holder.setImageResource(R.id.item_rv_scene_list_icon_iv, R.drawable.ic_area_icon_all_off);
            holder.setText(R.id.item_rv_scene_list_title_tv, holder.itemView.getContext().getString(R.string.area_create_dialog_all_off));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(null, v, holder.getAdapterPosition());
                        playBounceAnimation(v);
                    }
                }
            });
            holder.itemView.setOnLongClickListener(null);
            return;
        } else if (item.getItemType() == -4) {
            // These views are kept so callers can update the -4 tile through the getters without a
            // rebind.
            iconView = holder.getView(R.id.item_rv_scene_list_icon_iv);
            titleView = holder.getView(R.id.item_rv_scene_list_title_tv);

            holder.setImageResource(R.id.item_rv_scene_list_icon_iv, R.drawable.ic_device_logo_security);
            holder.setText(R.id.item_rv_scene_list_title_tv, holder.itemView.getContext().getString(R.string.host_detail_security));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(null, v, holder.getAdapterPosition());
                        playBounceAnimation(v);
                    }
                }
            });
            holder.itemView.setOnLongClickListener(null);
            return;
        }

        // The description serves as the scene key: it is sent to SceneApi on tap and used to find
        // the record for editing.
        final String description = item.getDescription();
        final RecordEntity record = item.getData();
        holder.setImageResource(R.id.item_rv_scene_list_icon_iv, ResourceIconUtils.getSceneLogo(record.getOnline()));
        holder.setText(R.id.item_rv_scene_list_title_tv, record.getType());
        // In this library setGone(id, true) shows the view, so the remove button appears. Row taps
        // and long presses are cleared, leaving only the button, which reports its current
        // position.
        if (!controlMode) {
            holder.setGone(R.id.item_rv_scene_list_remove_tv, true);
            holder.itemView.setOnClickListener(null);
            holder.itemView.setOnLongClickListener(null);
            holder.setOnClickListener(R.id.item_rv_scene_list_remove_tv, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemChildClickListener != null) {
                        itemChildClickListener.onItemChildClick(null, v, holder.getAdapterPosition());
                    }
                }
            });
        } else {
            // Control mode hides the remove button and gives the whole tile tap and long-press
            // handlers.
            holder.setGone(R.id.item_rv_scene_list_remove_tv, false);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A second tap on the same view within 500ms is ignored, so one scene is not
                    // sent twice.
                    if (ClickThrottle.isRapidClick(v, 500L)) {
                        return;
                    }
                    FeedbackPlayer.getInstance().applyPreferences(context.getApplicationContext());
                    sceneApi.controlScene(description, null);
                    playBounceAnimation(v);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    openSceneEditor(description);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }
    }

    /**
     * 如果有执行中的动画则移除动画，否则播动画
     *
     * @param view 控件
     */
    private void playBounceAnimation(@NonNull final View view) {
        // A tap during a bounce stops it and leaves the view at normal size instead of starting a
        // new bounce.
        if (view.getAnimation() != null) {
            view.getAnimation().cancel();
            view.setAnimation(null);
            return;
        }

        // Scales from 100% to 110% around the centre over 200ms, then reverses once, so one bounce
        // lasts 400ms.
        Animation animation = new ScaleAnimation(1f, 1.1f, 1f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200L);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(1);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the finished animation lets the next tap start a new bounce instead of
                // taking the cancel branch.
                view.setAnimation(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(animation);
    }

    private void openSceneEditor(final String desc) {
        disposables.add(RxUtils
                .runDb(new Action() {
                    @Override
                    public void run() {
                        // The lookup uses the current host and the scene description; when no
                        // record is found, nothing opens.
                        final RecordEntity record = AppDatabase.getDatabase().getSceneDao().findById(hostId, desc);
                        if (record == null) return;

                        // The activity start is handed to RxUtils.runUi and tracked in the same
                        // disposables, so detaching before it runs cancels it.
                        disposables.add(RxUtils.runUi(new Action() {
                            @Override
                            public void run() {
                                // Mode 2 is passed together with the stored record converted to a
                                // scene for the editor.
                                Intent intent = SceneAddActivity.createIntent(context, 2, SceneRepository.toScene(record));
                                context.startActivity(intent);
                            }
                        }));
                    }
                }));
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_rv_scene_list_taltatro, parent, false);

        // The cast depends on inflating against the parent, which gives the view RecyclerView
        // layout params; each tile is then fixed to the size computed in the constructor.
        ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        layoutParams.width = itemWidth;
        layoutParams.height = itemHeight;
        view.setLayoutParams(layoutParams);

        // controlMode is read here only when a holder is created, so holders made earlier keep
        // their background after setControlMode.
        if (!controlMode) {
            view.setBackgroundResource(R.drawable.shape_home_taltatro_item_sort_bg);
        }

        return new BaseViewHolder(view);
    }

    /**
     * A -1 item is bound as the add tile.
     */
    public HomeItem newAddItem() {
        return new HomeItem(-1, hostId);
    }

    /**
     * A -4 item is bound as the security tile and captured for getIconView and getTitleView.
     */
    public HomeItem newSecurityItem() {
        return new HomeItem(-4, hostId);
    }

    public void removeItem(int position) {
        // An unset list or an out-of-range position is ignored.
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }

        items.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * For example, newItem(-2) and newItem(-3) give the all-on and all-off tiles, bound to the
     * current host.
     */
    public HomeItem newItem(int itemType) {
        return new HomeItem(itemType, hostId);
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
        // Keeps scene control pointed at the same host that database lookups and new items use.
        if (this.sceneApi != null) {
            this.sceneApi.setHostId(hostId);
        }
    }

    public void setControlMode(boolean controlMode) {
        // Only stores the flag; bound rows change only after the caller refreshes them.
        this.controlMode = controlMode;
    }

    public void setData(@NonNull List<HomeItem> newData) {
        // Installs the list as given, on the calling thread and without the filtering that
        // setNewData applies, then uses the same length rule to choose the refresh.
        if (items == null || items.isEmpty()) {
            items = newData;
            notifyDataSetChanged();
        } else {
            if (items.size() > newData.size()) {
                items = newData;
                notifyDataSetChanged();
            } else {
                items = newData;
                notifyItemRangeChanged(0, items.size());
            }
        }
    }

    public void moveItem(int fromPosition, int toPosition) {
        if (items == null || items.isEmpty()) {
            return;
        }

        // Swapping neighbours in turn shifts the rows in between; e.g. moving from 1 to 3 swaps
        // (1,2) then (2,3), so the item lands at 3 and the old items at 2 and 3 move to 1 and 2.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        // One move notice for the whole shift matches a single drag step in the RecyclerView.
        notifyItemMoved(fromPosition, toPosition);
    }
}
