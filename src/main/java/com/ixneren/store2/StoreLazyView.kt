/*
 * Base for each store page. It builds its view when first needed, records whether the view and
 * data are ready, and splits visibility into the first showing and later ones. Subclasses supply a
 * layout and a page sign and override the empty hooks.
 */
package com.ixneren.store2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.ixneren.microbookroom.foundation.view.adapter.LazyView

abstract class StoreLazyView(context: Context) : LazyView<View, List<StoreItem<*>>>(context) {
    private var viewInit = false
    private var dataInit = false

    // Java-style accessors: the page subclasses call isViewInit() / isDataInit() / setDataInit(true)
    fun isViewInit() = viewInit
    fun isDataInit() = dataInit
    fun setDataInit(dataInit: Boolean) {
        this.dataInit = dataInit
    }
    var isFirstVisible = true

    override fun inflateView(): View {
        view = createView()
        // Order matters: initView works on the view just created, and viewInit is set before
        // refreshPage so a refresh sees isViewInit() as true.
        initView()
        viewInit = true

        refreshPage()
        return view
    }

    // A layout id of -1 means the subclass provides no layout
    open fun createView(): View? {
        var layoutId = getLayoutId()
        if (layoutId != -1)
            return LayoutInflater.from(context).inflate(layoutId, null, false)
        return null
    }

    open fun initView() {

    }

    open fun onFirstVisible() {

    }

    open fun onLaterVisible() {

    }

    open fun refreshPage() {

    }

    abstract fun getLayoutId(): Int
    abstract fun getPageSign(): String

    /**
     * Only becoming visible triggers anything. The first showing runs onFirstVisible once, every
     * later showing runs onLaterVisible, and hiding does nothing.
     */
    override fun onVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser) {
            if (isFirstVisible) {
                onFirstVisible()
                isFirstVisible = false
            } else {
                onLaterVisible()
            }
        }
    }
}
