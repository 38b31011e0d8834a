/*
 * Hosts the main screen: a three-page ViewPager of fragments and a row of tab indicators, kept in
 * step in both directions. A swipe reaches the indicator adapter through onPageSelected. A tap on
 * an indicator comes back through onIndicatorItemClick and moves the pager. Both start at index 1,
 * and pages must be listed in the same order as the indicators, since the two are matched by
 * index. The back key is intercepted to confirm exit, and the update check's subscription is held
 * until onDestroy releases it.
 */
package com.ixneren.home

import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import com.ixneren.home.indicator.HomeIndicatorAdapter
import com.ixneren.home.indicator.HomeIndicatorItem
import com.ixneren.home.indicator.HomeIndicatorListener
import com.ixneren.login.CommonActivity
import com.ixneren.login.GlobalUpdateDialog
import com.ixneren.login.UpdateResult
import com.ixneren.login.UserInfoManager
import com.ixneren.microbookroom.R
import com.ixneren.microbookroom.foundation.view.dialog.TipDialog
import com.ixneren.microbookroom.foundation.view.fragment.BaseLazyFragment
import com.ixneren.microbookroom.foundation.view.fragment.CommonFragmentAdapter
import com.ixneren.microbookroom.fragment.MineFragment
import com.ixneren.shelf2.ShelfFragment
import com.ixneren.store2.StoreFragment
import com.jeremyliao.liveeventbus.LiveEventBus
import rx.Subscriber
import rx.Subscription

/**
 * Implements HomeIndicatorListener so the indicator adapter can move the pager when an indicator
 * is tapped.
 */
class HomeActivity : CommonActivity(), HomeIndicatorListener {

    private lateinit var contentVP: ViewPager
    private lateinit var indicatorRV: RecyclerView

    private lateinit var indicators: List<HomeIndicatorItem>
    private lateinit var indicatorAdapter: HomeIndicatorAdapter

    private lateinit var fragments: List<BaseLazyFragment>
    private lateinit var fragmentAdapter: CommonFragmentAdapter

    /**
     * Kept so onDestroy can cancel a pending update check; null before the check starts and after
     * destroy.
     */
    private var updateSub: Subscription? = null

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, HomeActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_home_activity
    }

    override fun initView() {
        super.initView()
        contentVP = findViewById(R.id.vp_content)
        indicatorRV = findViewById(R.id.rv_indicator)

        indicators = HomeIndicatorItem.provide()
        // One span per indicator puts every indicator in a single row; with three items that gives
        // three equal columns.
        val spanCount = indicators.size
        val layoutManager = GridLayoutManager(this, spanCount)
        indicatorRV.setLayoutManager(layoutManager)
        indicatorRV.setHasFixedSize(true)
        indicatorAdapter = HomeIndicatorAdapter(this, indicators)
        indicatorAdapter.indicatorListener = this
        indicatorRV.setAdapter(indicatorAdapter)
        indicatorAdapter.notifyDataSetChanged()
        // Because curPosition starts at -1, this posts a (-1, 1) change, so the middle indicator
        // is highlighted.
        indicatorAdapter.setCurrentItem(1)

        fragments = mutableListOf(
            ShelfFragment(), StoreFragment(), MineFragment()
        )
        fragmentAdapter = CommonFragmentAdapter(supportFragmentManager, fragments)
        // A limit of size - 1, which is 2 for three pages, keeps every page's fragment alive while
        // moving between tabs.
        contentVP.setOffscreenPageLimit(fragments.size - 1)
        contentVP.setAdapter(fragmentAdapter)
        fragmentAdapter.notifyDataSetChanged()
        // Opens on the middle page, matching the indicator selected above.
        contentVP.setCurrentItem(1)
    }

    override fun initData() {
        checkUpdate()
    }

    override fun initListener() {
        contentVP.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Keeps the indicator in step after a swipe; after a tap the adapter already holds
                // this position, so the call does nothing.
                indicatorAdapter.setCurrentItem(position)
            }
        })

        // Any post on this channel, whatever its value and even null, jumps to page 1.
        LiveEventBus.get().with("tab_book_store", Boolean::class.java)
            .observe(this, object : Observer<Boolean> {
                override fun onChanged(t: Boolean?) {
                    contentVP.setCurrentItem(1)
                }
            })
    }

    override fun onIndicatorItemClick(position: Int) {
        // Passing false skips the scroll animation; onPageSelected then fires with this same
        // position.
        contentVP.setCurrentItem(position, false)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only the down event of the back key is handled here; returning true consumes it, so the
        // activity stays open unless the dialog is confirmed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            TipDialog.get()
                .title("退出提示")
                .tip("您确定要退出微书房吗？")
                .receiver(object : TipDialog.EventReceiver {
                    override fun onConfirm() {
                        // Posts false on the exit channel before the activity finishes.
                        LiveEventBus.get().with("exit_success", Boolean::class.java)
                            .post(false)
                        finish()
                    }

                    override fun onCancel() {
                    }
                })
                .show(this)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        // Unsubscribing keeps a late result from showing a dialog over a destroyed activity.
        updateSub?.unsubscribe()
        updateSub = null
        super.onDestroy()
    }

    private fun checkUpdate() {
        updateSub = UserInfoManager.get().checkUpdate()
            .subscribe(object : Subscriber<UpdateResult>() {
                override fun onNext(updateResult: UpdateResult?) {
                    // A null result is dropped without saving anything.
                    updateResult ?: return
                    if (updateResult.success) {
                        UserInfoManager.get().saveUpdateResult(updateResult)
                        // The result is saved on every successful check, but the dialog shows only
                        // when canShowUpdateDialog allows it, and the show is then recorded.
                        if (UserInfoManager.get().canShowUpdateDialog()) {
                            GlobalUpdateDialog.get().with(updateResult).show(this@HomeActivity)
                            UserInfoManager.get().recordUpdateDialogTime()
                        }
                    }
                }

                override fun onCompleted() {
                }

                // Errors are swallowed, so a failed check leaves the screen unchanged.
                override fun onError(e: Throwable) {
                }

            })
    }
}
