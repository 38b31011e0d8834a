/*
 * Base type for store list items, each wrapping a non-null data value.
 */
package com.ixneren.store2

import com.ixneren.microbookroom.foundation.template.list.AbsItem

abstract class StoreItem<T : Any>(data: T) : AbsItem<T>(data)
