/*
 * Callback through which a selected book recovery-history entry is handed to the implementer.
 */
package com.ixneren.microbookroom.listener;

import com.ixneren.microbookroom.bean.RecoverBookHistory;

public interface IRecoverBookRefreshUI {
	/**
	 * 返回选中的Book
	 * @param selectedBook 选中的Book
	 */
	void getSelectedBookInfo(RecoverBookHistory selectedBook); 
}
