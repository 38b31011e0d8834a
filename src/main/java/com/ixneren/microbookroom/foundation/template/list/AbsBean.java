package com.ixneren.microbookroom.foundation.template.list;

import java.io.Serializable;

/**
 *
 *列表数据BEAN的抽象基类
 *
 *列表开发步骤:
 *1.定义BEAN类继承AbsBean
 *2.定义具体列表项实现类，继承列表项抽象AbsItem
 *3.实现AbsViewHolder的子类
 *4.定义Adapter，继承AbsRecyclerViewAdapter， 可实现AbsItemViewListener，
 * 设置相应的监听代理给Holder,实现Item中的相应交互行为
 */

public abstract class AbsBean implements Serializable {
}
