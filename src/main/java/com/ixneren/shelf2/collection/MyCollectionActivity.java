/*
 * Shows the signed-in user's collected books and audio in two swipeable pages, with a tab header
 * whose text grows for the selected page and a batch-delete mode. Records arrive in pages from
 * ShelfManager; loadCollections splits them by resource type into bookItems and audioItems, and
 * refresPage then appends a trailing ShelfSeatItem to each list and pushes both lists to their
 * views. The views report refresh, load-more, selection and clicks back through ShelfListener.
 * Batch mode is shared by both pages: checkBatch syncs the header and views with isBatched, and
 * the lazily created BatchManagerDialog drives select-all and deletion, after which the list
 * reloads from page 1.
 */
package com.ixneren.shelf2.collection;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixneren.login.CommonActivity;
import com.ixneren.login.UserInfoManager;
import com.ixneren.microbookroom.R;
import com.ixneren.microbookroom.foundation.util.LogUtil;
import com.ixneren.microbookroom.foundation.view.dialog.GlobalLoadingDialog;
import com.ixneren.microbookroom.foundation.view.dialog.TipDialog;
import com.ixneren.microbookroom.utils.ToastUtils;
import com.ixneren.onlinebookstore.bean.JsonResult;
import com.ixneren.onlinebookstore.view.AudioDetailActivity;
import com.ixneren.onlinebookstore.view.BookDetailActivity;
import com.ixneren.shelf2.BatchManagerDialog;
import com.ixneren.shelf2.ShelfManager;
import com.ixneren.shelf2.common.ShelfItem;
import com.ixneren.shelf2.common.ShelfLazyView;
import com.ixneren.shelf2.common.ShelfListener;
import com.ixneren.shelf2.common.ShelfPagerAdapter;
import com.ixneren.shelf2.common.ShelfSeatItem;
import com.ixneren.shelves.bean.ViewBookBean;
import com.ixneren.shelves.bean.ViewBookListJson;
import com.jeremyliao.liveeventbus.LiveEventBus;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏
 */
public class MyCollectionActivity extends CommonActivity implements ShelfListener {

	private TextView bookTV, audioTV, batchTV;
	private ImageView batchIV;
	private ViewPager contentVP;
	private ShelfPagerAdapter adapter;
	private BookCollectionView bookView;
	private AudioCollectionView audioView;
	/**
	 * Page order matters: index 0 is the book view and index 1 the audio view, and onPageSelected
	 * and the tab clicks rely on these indexes.
	 */
	private List<ShelfLazyView> views;
	private int curPosition = 0;
	/**
	 * Whether batch mode is on; the batch button toggles it, and checkBatch forces it off when
	 * neither list has real records.
	 */
	private boolean isBatched = false;
	/**
	 * Both lists are handed to the views through setData. After refresPage each ends with exactly
	 * one ShelfSeatItem, which loadCollections removes before appending the next page.
	 */
	private List<ShelfItem> bookItems;
	private List<ShelfItem> audioItems;
	private BatchManagerDialog batchDialog;
	/**
	 * Kept so onDestroy can cancel an unfinished load or delete.
	 */
	private Disposable collectionDisp;
	private Disposable deleteDisp;

	public static void start(Context context) {
		Intent intent = new Intent(context, MyCollectionActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void initView() {
		super.initView();
		bookTV = findViewById(R.id.tv_book);
		audioTV = findViewById(R.id.tv_audio);
		batchTV = findViewById(R.id.tv_batch);
		batchIV = findViewById(R.id.iv_batch);
		contentVP = findViewById(R.id.vp_content);
		views = new ArrayList<>();
		bookView = new BookCollectionView(this, this);
		audioView = new AudioCollectionView(this, this);
		views.add(bookView);
		views.add(audioView);
		adapter = new ShelfPagerAdapter(this, views);
		contentVP.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// Styles the header for page 0 before any page change is reported; onBook touches only the
		// tab views, so the lists need not exist yet.
		onBook();
		bookItems = new ArrayList<>();
		audioItems = new ArrayList<>();
	}

	@Override
	public void initData() {
		// When logged out, no request is made: the lists are emptied and refresPage leaves just
		// the seat item in each. The not-logged-in toast is skipped once if the reload came from a
		// read_back event.
		if (UserInfoManager.get().isLogin()) {
			loadCollections(1, true);
		} else {
			if (isSilence) {
				isSilence = false;
			} else {
				ToastUtils.showToast("您还未登录");
			}
			bookItems.clear();
			audioItems.clear();
			refresPage();
		}
	}

	@Override
	public void initListener() {
		observeSth();
		contentVP.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				curPosition = position;
				if (curPosition == 0) {
					onBook();
				} else if (curPosition == 1) {
					onAudio();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		batchTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mode is flipped first because onBatch and checkBatch read the new value.
				isBatched = !isBatched;
				onBatch();
			}
		});
		bookTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				contentVP.setCurrentItem(0, true);
			}
		});
		audioTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				contentVP.setCurrentItem(1, true);
			}
		});
	}

	private void showDeleteTip() {
		// Ids come from both lists, so one delete can mix books and audio.
		List<Long> ids = getDeleteIds();
		if (ids.isEmpty()) {
			ToastUtils.showToast("您还未选择");
		} else {
			Long[] idArr = ids.toArray(new Long[0]);
			TipDialog.get().title("删除收藏记录")
					.tip("您确定要删除所选收藏记录吗？")
					.receiver(new TipDialog.EventReceiver() {
						@Override
						public void onConfirm() {
							deleteCollections(idArr);
						}

						@Override
						public void onCancel() {

						}
					}).show(this);
		}
	}

	private void deleteCollections(Long[] ids) {
		GlobalLoadingDialog.get("").show(this);
		deleteDisp = ShelfManager.get().deleteCollections(ids)
				.subscribe(new Consumer<JsonResult>() {
					@Override
					public void accept(JsonResult result) {
						if (result.getSuccess()) {
							ToastUtils.showToast("删除成功");
							// Reloads from page 1 on success. The loading dialog is closed by the
							// completion action, or by the error handler on failure.
							initData();
						} else {
							ToastUtils.showToast("删除失败：" + result.getErrorText());
						}
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) {
						GlobalLoadingDialog.get("").close();
						ToastUtils.showToast("网络请求失败");
					}
				}, new Action() {
					@Override
					public void run() {
						GlobalLoadingDialog.get("").close();
					}
				});
	}

	private void checkBatch() {
		// After refresPage each list holds its records plus one seat item, so a size of 1 or less
		// means no records. Example: 1 book and 0 audio gives sizes 2 and 1, so the batch button
		// shows; with none of either it hides and batch mode is turned off.
		if (bookItems.size() <= 1 && audioItems.size() <= 1) {
			isBatched = false;
			batchTV.setText("批量管理");
			batchIV.setVisibility(View.GONE);
			batchTV.setVisibility(View.GONE);
		} else {
			batchTV.setVisibility(View.VISIBLE);
			if (isBatched) {
				batchTV.setText("取消");
				batchIV.setVisibility(View.GONE);
			} else {
				batchTV.setText("批量管理");
				batchIV.setVisibility(View.VISIBLE);
			}
		}
		// Both views always follow the same mode, and leaving batch mode closes the dialog.
		bookView.setBatched(isBatched);
		audioView.setBatched(isBatched);
		if (!isBatched) {
			getBatchDialog().close();
		}
	}

	private void onBatch() {
		checkBatch();
		if (isBatched) {
			// The dialog is reused, so each entry into batch mode sets a fresh receiver before
			// showing it. Select-all applies to both pages at once.
			getBatchDialog().receiver(new BatchManagerDialog.EventReceiver() {
				@Override
				public void onSelectAll(boolean isSelectAll) {
					bookView.setSelectedAll(isSelectAll);
					audioView.setSelectedAll(isSelectAll);
					updateBatchCount();
				}

				@Override
				public void onHandle() {
					showDeleteTip();
				}
			}).show(this);
		}
	}

	private void onBook() {
		bookTV.setTextColor(Color.parseColor("#333333"));
		bookTV.setTypeface(null, Typeface.BOLD);
		audioTV.setTextColor(Color.parseColor("#BBBBBB"));
		audioTV.setTypeface(null, Typeface.NORMAL);
		// Text size goes from 16 to 18 over 500 ms, and the evaluator sets the size itself on each
		// frame. With OvershootInterpolator the fraction briefly passes 1, e.g. 1.1 gives 16 + 1.1
		// × 2 = 18.2, before settling at 18; setTextSize(float) takes sp.
		ValueAnimator bookAnim = ValueAnimator.ofFloat(16, 18);
		bookAnim.setInterpolator(new OvershootInterpolator());
		bookAnim.setDuration(500);
		bookAnim.setEvaluator(new TypeEvaluator<Float>() {
			@Override
			public Float evaluate(float fraction, Float startValue, Float endValue) {
				float result = startValue + (fraction * (endValue - startValue));
				bookTV.setTextSize(result);
				return result;
			}
		});
		bookAnim.start();
		// The other tab shrinks from 18 to 16 the same way, dipping below 16 during the overshoot.
		ValueAnimator audioAnim = ValueAnimator.ofFloat(18, 16);
		audioAnim.setInterpolator(new OvershootInterpolator());
		audioAnim.setDuration(500);
		audioAnim.setEvaluator(new TypeEvaluator<Float>() {
			@Override
			public Float evaluate(float fraction, Float startValue, Float endValue) {
				float result = startValue + (fraction * (endValue - startValue));
				audioTV.setTextSize(result);
				return result;
			}
		});
		audioAnim.start();
	}

	/**
	 * Same as onBook with the roles of the two tabs swapped.
	 */
	private void onAudio() {
		audioTV.setTextColor(Color.parseColor("#333333"));
		audioTV.setTypeface(null, Typeface.BOLD);
		bookTV.setTextColor(Color.parseColor("#BBBBBB"));
		bookTV.setTypeface(null, Typeface.NORMAL);
		ValueAnimator bookAnim = ValueAnimator.ofFloat(18, 16);
		bookAnim.setInterpolator(new OvershootInterpolator());
		bookAnim.setDuration(500);
		bookAnim.setEvaluator(new TypeEvaluator<Float>() {
			@Override
			public Float evaluate(float fraction, Float startValue, Float endValue) {
				float result = startValue + (fraction * (endValue - startValue));
				bookTV.setTextSize(result);
				return result;
			}
		});
		bookAnim.start();
		ValueAnimator audioAnim = ValueAnimator.ofFloat(16, 18);
		audioAnim.setInterpolator(new OvershootInterpolator());
		audioAnim.setDuration(500);
		audioAnim.setEvaluator(new TypeEvaluator<Float>() {
			@Override
			public Float evaluate(float fraction, Float startValue, Float endValue) {
				float result = startValue + (fraction * (endValue - startValue));
				audioTV.setTextSize(result);
				return result;
			}
		});
		audioAnim.start();
	}

	/**
	 * Paging state comes from the last non-empty response; curPage >= totalPage marks the end of
	 * the list.
	 */
	private int curPage = 1;
	private int totalPage = 1;
	private int pageSize = 20;
	private int totalCount = 0;
	/**
	 * Set by a read_back event so the reload it starts does not toast.
	 */
	private boolean isSilence = false;

	/**
	 * With isRefresh true both lists are cleared; otherwise each list's last item, the seat item
	 * refresPage added, is dropped so new records go before it.
	 */
	private void loadCollections(int page, boolean isRefresh) {
		collectionDisp = ShelfManager.get().loadCollections(page, pageSize)
				.subscribe(new Consumer<ViewBookListJson>() {
					@Override
					public void accept(ViewBookListJson listJson) {
						List<ViewBookBean> list = listJson.getList();
						if (isRefresh) {
							bookItems.clear();
							audioItems.clear();
						} else {
							int bookCount = bookItems.size();
							int audioCount = audioItems.size();
							if (bookCount > 0) {
								bookItems.remove(bookCount - 1);
							}
							if (audioCount > 0) {
								audioItems.remove(audioCount - 1);
							}
						}
						// An empty page leaves the paging fields unchanged.
						if (list != null && !list.isEmpty()) {
							totalCount = listJson.getTotalCount();
							totalPage = listJson.getTotalPage();
							curPage = listJson.getPage();
							for (ViewBookBean bean : list) {
								// Records whose type is neither BOOK nor AUDIO are dropped.
								if (TextUtils.equals("BOOK", bean.getResourceType())) {
									bookItems.add(new BookCollectionItem(bean));
								} else if (TextUtils.equals("AUDIO", bean.getResourceType())) {
									audioItems.add(new AudioCollectionItem(bean));
								}
							}
						}
						// isSilence suppresses exactly one toast. Whichever toast site runs first
						// clears it, and a load that returns records clears it too.
						if (isRefresh && bookItems.isEmpty() && audioItems.isEmpty()) {
							if (isSilence) {
								isSilence = false;
							} else {
								ToastUtils.showToast("没有收藏数据");
							}
						}
						isSilence = false;
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) {
						if (isSilence) {
							isSilence = false;
						} else {
							ToastUtils.showToast("数据加载失败");
						}
						// The error handler and the completion action both call refresPage, so the
						// seat items are restored whichever way the request ends.
						refresPage();
					}
				}, new Action() {
					@Override
					public void run() {
						refresPage();
					}
				});
	}

	/**
	 * Appends a seat item only where the last item is not one already, so repeated calls keep one
	 * per list. Example: [b1, b2] becomes [b1, b2, seat] and [] becomes [seat].
	 */
	private void refresPage() {
		int bookCount = bookItems.size();
		int audioCount = audioItems.size();
		if (bookCount > 0) {
			ShelfItem bookItem = bookItems.get(bookCount - 1);
			if (!(bookItem instanceof ShelfSeatItem)) {
				bookItems.add(new ShelfSeatItem());
			}
		} else {
			bookItems.add(new ShelfSeatItem());
		}
		if (audioCount > 0) {
			ShelfItem audioItem = audioItems.get(audioCount - 1);
			if (!(audioItem instanceof ShelfSeatItem)) {
				audioItems.add(new ShelfSeatItem());
			}
		} else {
			audioItems.add(new ShelfSeatItem());
		}
		checkBatch();
		// Both views share one paging state because books and audio arrive in the same response
		// pages.
		boolean noMore = curPage >= totalPage;
		bookView.setNoMore(noMore);
		audioView.setNoMore(noMore);
		bookView.setData(bookItems);
		audioView.setData(audioItems);
	}

	@Override
	public void onRefresh(String channelId) {
		// A refresh from either page reloads both lists from page 1.
		initData();
	}

	@Override
	public void onLoadMore(String channelId) {
		// Example: curPage 2 and totalPage 3 requests page 3; at curPage 3 nothing is requested.
		int page = curPage;
		if (page < totalPage) {
			page += 1;
			loadCollections(page, false);
		}
	}

	@Override
	public void onShelfItemSelect(int channelIndex, ShelfItem item, boolean isSelected) {
		if (isSelected) {
			LogUtil.d("选择：" + item.getName());
		} else {
			LogUtil.d("取消选择：" + item.getName());
			// Any deselection means not everything is selected, so the dialog's select-all state
			// is cleared.
			getBatchDialog().setSelectedAll(false);
		}
		updateBatchCount();
	}

	@Override
	public void onShelfItemClick(int channelIndex, ShelfItem item) {
		// The seat item posts tab_book_store and closes this screen. Audio and book items open
		// their detail screens under different extra keys, audioShId and shId.
		if (item instanceof ShelfSeatItem) {
			LogUtil.d("点击跳转书城");
			LiveEventBus.get().with("tab_book_store").post(true);
			finish();
		} else if (item instanceof AudioCollectionItem) {
			LogUtil.d("点击跳转听书详情：" + item.getName());
			Intent intent = new Intent(this, AudioDetailActivity.class);
			intent.putExtra("audioShId", item.getShId());
			startActivity(intent);
		} else if (item instanceof BookCollectionItem) {
			LogUtil.d("点击跳转图书详情：" + item.getName());
			Intent intent = new Intent(this, BookDetailActivity.class);
			intent.putExtra("shId", item.getShId());
			startActivity(intent);
		}
	}

	/**
	 * Collects ids of selected records, books first and then audio, skipping seat items and any
	 * item whose dataBean is not a ViewBookBean.
	 */
	private List<Long> getDeleteIds() {
		List<Long> list = new ArrayList<>();
		for (ShelfItem bookItem : bookItems) {
			if (!(bookItem instanceof ShelfSeatItem)) {
				if (bookItem.isSelected) {
					if (bookItem.dataBean instanceof ViewBookBean) {
						ViewBookBean bean = (ViewBookBean) bookItem.dataBean;
						list.add(bean.getId());
					}
				}
			}
		}
		for (ShelfItem audioItem : audioItems) {
			if (!(audioItem instanceof ShelfSeatItem)) {
				if (audioItem.isSelected) {
					if (audioItem.dataBean instanceof ViewBookBean) {
						ViewBookBean bean = (ViewBookBean) audioItem.dataBean;
						list.add(bean.getId());
					}
				}
			}
		}
		return list;
	}

	private void updateBatchCount() {
		List<Long> ids = getDeleteIds();
		getBatchDialog().setCount(ids.size());
	}

	/**
	 * Created lazily and kept for the activity's life, so checkBatch can close it even if batch
	 * mode was never entered.
	 */
	private BatchManagerDialog getBatchDialog() {
		if (batchDialog == null) {
			batchDialog = new BatchManagerDialog();
		}
		return batchDialog;
	}

	private void observeSth() {
		// The observer is bound to this activity's lifecycle. A read_back event reloads quietly:
		// isSilence stops the one toast the reload would show.
		LiveEventBus.get().with("read_back", String.class).observe(this, new Observer<String>() {
			@Override
			public void onChanged(@Nullable String s) {
				isSilence = true;
				initData();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Disposing the pending load or delete keeps its callbacks from touching views after
		// destroy.
		if (collectionDisp != null && !collectionDisp.isDisposed()) {
			collectionDisp.dispose();
		}
		if (deleteDisp != null && !deleteDisp.isDisposed()) {
			deleteDisp.dispose();
		}
		super.onDestroy();
	}

	@Override
	protected String getCustomTitle() {
		return "我的收藏";
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_shelf_common_page;
	}
}
