/*
 * Base fragment. It creates an FSApi bound to the host activity and gives subclasses two helpers:
 * one turns a Weibo SDK exception into a toast, the other saves JSON text to a private file.
 */
package cn.quabevex.app.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import cn.quabevex.app.entity.WeiboError;
import cn.quabevex.app.utils.LogUtil;
import cn.quabevex.app.utils.Util;
import cn.quabevex.app.weiboapi.FSApi;

import com.alibaba.fastjson.JSON;
import com.sina.weibo.sdk.exception.WeiboException;

import java.io.FileOutputStream;
import java.io.IOException;

public class BaseFragment extends Fragment {
    public static final String TAG = "BaseFragment";
    protected FSApi mFsApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is used here, during onCreate, because the fragment is already attached to
        // its host at that point.
        mFsApi = new FSApi(getActivity());
    }

    /**
     * Logs the message first. A message that contains "error_code" is parsed as JSON into
     * WeiboError, and four known codes get fixed texts; any other message is reported as a network
     * failure.
     */
    protected void processWeiboError(WeiboException e) {
        LogUtil.e(TAG, "微博获取数据错误\n" + e.getMessage());

        if (e.getMessage().contains("error_code")) {
            WeiboError weiboError = JSON.parseObject(e.getMessage(), WeiboError.class);
            switch (weiboError.getError_code()) {
                case 10006:
                    Util.showToast(getContext(), "授权过期，请重新登录", Toast.LENGTH_LONG);
                    break;
                case 21332:
                    Util.showToast(getContext(), "应用授权失效，请重新登录", Toast.LENGTH_LONG);
                    break;
                case 21321:
                    Util.showToast(getContext(), "未审核应用，登录账户数超限", Toast.LENGTH_LONG);
                    break;
                case 10023:
                    Util.showToast(getContext(), "请求过于频繁，请稍后再试~", Toast.LENGTH_LONG);
                    break;
                default:
                    // Unknown codes show the error text field from the parsed JSON, not the
                    // number.
                    Util.showToast(getContext(), "错误码：" + weiboError.getError(), Toast.LENGTH_LONG);
            }
        } else {
            Util.showToast(getContext(), "数据网络异常，请检查", Toast.LENGTH_LONG);
        }
    }

    /**
     * Writes into app-private storage as fileName + ".json". MODE_PRIVATE replaces an existing
     * file rather than appending. IOException is only printed, and the file is closed either way.
     */
    protected void writeToFile(String json, String fileName) {
        try (FileOutputStream file = getContext().openFileOutput(fileName + ".json", Context.MODE_PRIVATE)) {
            // getBytes() uses the platform default charset.
            file.write(json.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
