package com.ixneren.microbookroom.activity;

import com.ixneren.microbookroom.foundation.scan.ScanActivity;

/**
 * 旧版首页的二维码扫描页。扫描由 foundation.scan.ScanActivity 完成：
 * 成功时以 RESULT_OK 结束，Intent 的 "result" 为扫描内容。
 */
public class CaptureActivity extends ScanActivity {
}
