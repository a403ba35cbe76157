package com.quavavia;

import android.support.v4.app.FragmentActivity;

/**
 * 所有Activity的基类（标题栏由主题NoTitleBar隐藏）
 */
public class BaseActvity extends FragmentActivity {
}
