/*
 * Evaluates JavaScript expressions in a hidden WebView. InitScript must run first: it loads a page
 * whose execute() passes a value and its source text back through the "EvalUtil" bridge. eval
 * keeps callbacks in lists keyed by the expression text, and the bridge method runs that list and
 * then removes it.
 */
package com.dalranix.core.utils;

import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dalranix.core.app.ExApplication;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *  js 解析帮助类
 * */
public class EvalUtil {
    // js解析组件
    public static WebView webView;

    // callback缓存区
    private static HashMap<String, ArrayList<Callback>> backs = new HashMap<String, ArrayList<Callback>>();
    private static final Object mLock = new Object();

    public interface Callback {
        void onGet(String content);
    }

    /**
     * The first copy of exp runs as code and becomes the value; the quoted copy comes back as the
     * lookup key. Two evals of the same exp before any reply share one list, so the first reply
     * runs both callbacks and the second reply finds none.
     */
    public static void eval(String exp, Callback callback) {
        synchronized (mLock) {
            webView.clearFormData();

            ArrayList<Callback> cbs = backs.get(exp);
            if (null == cbs) {
                cbs = new ArrayList<EvalUtil.Callback>();
                backs.put(exp, cbs);
            }

            cbs.add(callback);

            // exp goes back as a quoted JS string, so its backslashes and quotes are escaped.
            webView.loadUrl("javascript:execute(" + exp + ",'" + exp.replace("\\", "\\\\").replace("'", "\\'") + "');");
        }
    }

    /**
     * 初始化脚本解析组件
     */

    public static void InitScript() {
        if (null == webView) {
            webView = new WebView(ExApplication.Get());
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            webView.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public void back(String value, String exp) {
                    synchronized (mLock) {
                        // exp arrives unescaped, so it matches the key that eval stored.
                        ArrayList<Callback> cbs = backs.get(exp);
                        if (null != cbs) {
                            for (Callback cb : cbs) {
                                cb.onGet(value);
                            }
                        }
                        // The entry is removed after each reply, so no callback runs twice.
                        backs.remove(exp);
                    }
                }
            }, "EvalUtil");
            webView.loadData(
                    "<script type=\"text/javascript\">\n"
                            + " function execute(value,exp){\n" + " window.EvalUtil.back(value,exp);\n" + "}\n"
                            + "</script>", "text/html", "utf-8");
        }
    }
}
