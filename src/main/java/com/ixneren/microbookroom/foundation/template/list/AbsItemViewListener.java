package com.ixneren.microbookroom.foundation.template.list;

/**
 *
 * AbsItemViewListener: 列表项功能代理, 用于将业务功能委托给相应的Activity 和fragment等
 */

public interface AbsItemViewListener {


}
