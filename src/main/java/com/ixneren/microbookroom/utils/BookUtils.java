package com.ixneren.microbookroom.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ixneren.microbookroom.foundation.EnvConfig;

import java.io.File;

/**
 * 书籍文件相关
 */
public class BookUtils {
    /**
     * 听书章节列表每页条数（MyTingBookListDialog 请求 pageSize=20）
     */
    public static final int PAGE_SIZE = 20;

    private BookUtils() {
    }

    /**
     * 书籍文件是否不可用：路径为空、文件不存在或长度为 0 时返回 true
     */
    public static boolean isBookNull(String path) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        File file = new File(path);
        return !file.isFile() || file.length() == 0;
    }

    /**
     * 解密后文件的存放目录：应用私有的 files/dec（不存在时创建）。
     * The decrypted copies stay out of shared storage. A null context uses EnvConfig.application.
     */
    public static String getDecDir(Context context) {
        Context ctx = context != null ? context : EnvConfig.application;
        File dir = new File(ctx.getFilesDir(), "dec");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 根据已加载的条数计算下一页页码（从 1 开始，每页 20 条）。
     * 0 -> 1, 20 -> 2, 40 -> 3. A partly filled last page (25) gives the page after it (3), so the
     * caller's "page > totalPage" check stops loading instead of fetching page 2 again.
     */
    public static int getPage(int loadedCount) {
        if (loadedCount <= 0) {
            return 1;
        }
        return (loadedCount + PAGE_SIZE - 1) / PAGE_SIZE + 1;
    }
}
