/*
 * Sets up process-wide libraries once at app start: the logging helper first, then the Fresco
 * image pipeline, then Bugly crash reporting.
 */
package cn.quabevex.app.base;

import android.app.Application;

import cn.quabevex.app.utils.LogUtil;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.tencent.bugly.Bugly;

public class BaseApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.init(getApplicationContext());
        Fresco.initialize(this);

        // 初始化 Bugly 崩溃日志上报
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }
}
