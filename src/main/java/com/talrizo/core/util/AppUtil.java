/*
 * Static helpers used across the app: building share payloads, adapting a plain context into a
 * page host, querying and launching installed packages, and reading package signature digests.
 * Further helpers cover clipboard and media-scanner access and relaunching the app's own launcher
 * activity. The methods are independent, except that getAppSignatures delegates to
 * getPackageSignatures and isAnyInstalled delegates to isAppInstalled.
 */
package com.talrizo.core.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.talrizo.core.app.App;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.PageHost;
import com.talrizo.core.bodymeasure.ConfigManager;
import com.talrizo.core.model.Program;
import com.talrizo.core.model.ShareInfo;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AppUtil {

    /**
     * Each row is a pair: a mail domain, then the web address of that provider's mail site.
     */
    public static final String[][] mailProviders = new String[][]{
            {"", "http://mail.qq.com"},
            {"", "http://mail.163.com"},
            {"", "http://mail.sina.com"},
            {"", "http://mail.126.com"},
            {"", ""},
            {"sina.cn", "http://mail.sina.cn"},
            {"", "http://mail.139.com"},//139邮箱
            {"aliyun.com", "http://mail.aliyun.com"},
            {"outlook.com", "https://login.live.com"},
            {"gmail.com", "http://www.gmail.com"},
            {"", "http://mail.189.cn"},//天翼邮箱
            {"", "http://mail.21cn.com"},//21cn邮箱
            {"", ""},
            {"263.net", "http://www.263.net/"},//263邮箱
            {"", "http://mail.wo.cn"},//中国联通
            {"sogou.com", "http://mail.sogou.com"},
            {"", ""},
            {"", "http://web.mail.tom.com"},
            {"", ""},
            {"hotmail.com", "http://www.hotmail.com"},
            {"vip.sina.com", "http://vip.sina.com"},
    };

    /**
     * Shifts v left by 7 bits, XORs it with a fixed constant, multiplies by ten and adds v % 10.
     * Multiplying by ten clears the last decimal digit, so v = 123 yields a value ending in 3,
     * provided the multiplied value stays non-negative.
     */
    public static final long mixLong(long v) {
        long left = v << (29 - 22);
        left = (left ^ 0x29e1L);
        left = 10 * (left);

        return left + (v % 10);
    }

    /**
     * Writes the bitmap into the image cache under a random .jpg name and returns a share flagged
     * for upload whose image is that file's path. A null or empty description leaves the content
     * empty and uses the title as the Sina text.
     */
    public static final ShareInfo createImageShare(final Bitmap bitmap, String title, String description) {
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setTitle(title);
        shareInfo.setContent(description != null ? description : "");
        if(description == null || description.length() == 0) {
            shareInfo.setSinaDesc(title);
        }
        shareInfo.setNeedUploadImage(true);

        String imageFileName = UUID.randomUUID().toString() + ".jpg";
        String imagePath = ImageLoader.userImagePath(imageFileName);
        ImageLoader.toImageUrl(imagePath, "");

        ImageCache.saveBitmap(App.currentApp().getApplicationContext(), imageFileName, bitmap);
        shareInfo.setImage(imagePath);

        return shareInfo;
    }

    /**
     * Starts from the program's share JSON, falls back to the configured invite share and then to
     * an empty share, and overwrites title, texts, tag, image and URL, so only the parsed object's
     * other fields survive.
     */
    public static final ShareInfo buildRecommendShare(Program program) {
        ShareInfo shareInfo = JsonUtil.fromJson(program.getShareObject(), ShareInfo.class);

        if(shareInfo == null) shareInfo = ConfigManager.getInstance().getInviteShareObject();
        if(shareInfo == null) shareInfo = new ShareInfo();

        shareInfo.setTitle("推荐『一首瑜伽』");
        shareInfo.setContent("在对的时间、对的地点、遇上对的瑜伽和一首对的歌曲");
        shareInfo.setWeixinTimelineDesc("在对的时间、对的地点、遇上对的瑜伽和一首对的歌曲");
        shareInfo.setSinaDesc("在对的时间、对的地点、遇上对的瑜伽和一首对的歌曲");
        shareInfo.setTag("daily");
        shareInfo.setImage("ft-info/Icon_osyg.png");
        shareInfo.setUrl("http://www.sharepage.example");

        return shareInfo;

    }

    /**
     * A context that is already a PageHost is returned as is; any other context is wrapped in an
     * adapter whose activity-dependent calls do nothing or return null when no Activity can be
     * found.
     */
    public static final PageHost toAppContext(final Context context) {
        if(context instanceof PageHost) return (PageHost) context;
        return new PageHost() {
            @Override
            public void setLoading(boolean loading) {
                Activity activity = getActivity();
                if(activity instanceof BaseActivity) {
                    ((BaseActivity)activity).setLoading(loading);
                }
            }

            @Override
            public Activity getActivity() {
                // Unwraps ContextWrapper layers until an Activity appears; the loop ends with null
                // when a wrapper returns itself as its base or the chain reaches a non-wrapper.
                if(context instanceof Activity) return (Activity) context;
                if(context instanceof ContextWrapper) {
                    Context base = context;
                    while (base instanceof ContextWrapper) {
                        Context nBase = ((ContextWrapper) base).getBaseContext();
                        if(nBase == base) break;
                        if(nBase instanceof Activity) return (Activity) nBase;
                        base = nBase;
                    }
                }
                return null;
            }

            @Override
            public Context getApplicationContext() {
                return context.getApplicationContext();
            }

            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public View getView() {
                Activity activity = getActivity();
                return activity != null ? activity.findViewById(android.R.id.content) : null;
            }

            @Override
            public void showDialog() {
                Activity activity = getActivity();
                if(activity instanceof BaseActivity) {
                    ((BaseActivity)activity).showDialog();
                }
            }

            @Override
            public void hideDialog() {
                Activity activity = getActivity();
                if(activity instanceof BaseActivity) {
                    ((BaseActivity)activity).hideDialog();
                }
            }

            // Each call returns a new empty bundle, so a wrapped plain context never carries page
            // arguments.
            @Override
            public Bundle getPageArguments() {
                return new Bundle();
            }

            @Override
            public void startActivity(Intent intent) {
                context.startActivity(intent);
            }

            // A non-Activity context cannot receive a result, so the intent is simply started and
            // requestCode is dropped.
            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                if(context instanceof Activity) {
                    ((Activity)context).startActivityForResult(intent, requestCode);
                } else {
                    context.startActivity(intent);
                }
            }
        };
    }

    /**
     * Returns the first comma-separated piece that is not blank, untrimmed, so ' , ab ,c' gives '
     * ab '. Text without a comma comes back trimmed and null gives an empty string. If every piece
     * is blank, the whole trimmed text is returned.
     */
    public static final String firstSegment(String text) {
        if(text == null || !text.contains(",")) return text != null ? text.trim() : "";
        try {
            String[] path = text.split(",");
            for (String p : path) {
                if (p != null && p.trim().length() > 0) {
                    return p;
                }
            }
        }catch(Exception e) {
            return null;
        }
        return text.trim();
    }

    /**
     * A package with no launch intent makes startActivity fail; the error is logged and not
     * rethrown.
     */
    public static void startApp(Context context, String packageName){
        try {
            context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));
        }catch(Exception e) {
            UiUtil.logError("startApp:", e);
        }
    }

    /**
     * A package counts as installed only if it has a launch intent, so packages without a launcher
     * entry report false; the first match returns true, and any failure is logged and yields
     * false.
     */
    public static final boolean isAppInstalled(Context context, String... packageNames){
        try {
            PackageManager pm = context.getPackageManager();
            for(String packageName : packageNames) {
                if(pm.getLaunchIntentForPackage(packageName) != null) return true;
            }
        }catch(Exception e) {
            UiUtil.logError("isAppInstalled:", e);
        }
        return false;
    }

    public static final boolean isAnyInstalled(Context c) {
        return isAppInstalled(c, new String[]{});
    }

    public static final List<String> getAppSignatures(Context context) {
        return getPackageSignatures(context, context.getPackageName());
    }

    /**
     * A missing clipboard service or any other failure is logged, not thrown.
     */
    public static void copyToClipboard(Context context, String text) {
        try {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(text);
        } catch(Exception e) {
            UiUtil.logError("copyToClipboard:",e);
        }
    }

    public static final boolean isApkUrl(String url) {
        return url!=null && (url.contains(".apk") || url.contains(".apk?"));
    }

    /**
     * Returns the SHA-1 of each signing certificate as a lowercase hex string. If the package
     * cannot be read, or the fallback lookup without the signatures flag leaves no signatures
     * array, the resulting exception is caught and the list comes back empty.
     */
    public static final List<String> getPackageSignatures(Context context, String packageName) {
        List<String> signatures = new ArrayList<>();
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        }catch(Throwable ig) {}
        finally {
            // The second query, without flags, runs only if the signatures query threw.
            if(info == null) {
                try {
                    info = context.getPackageManager().getPackageInfo(packageName, 0);
                }catch(Throwable ig) {
                    ig.printStackTrace();
                }
            }
        }
        try {

            Signature[] signs = info.signatures;
            for(Signature sign : signs) {
                byte[] bs = sign.toByteArray();
                try {
                    MessageDigest md = MessageDigest.getInstance("SHA1");
                    byte[] publicKey = md.digest(bs);
                    StringBuilder builder = new StringBuilder();
                    // OR-ing in 0x100 after masking gives 0x100 to 0x1FF, so toHexString always
                    // yields three digits and substring(1, 3) keeps a zero-padded pair: byte 0x0A
                    // becomes 0x10A, then '10a', then '0a'.
                    for (byte b : publicKey) {
                        String tappendix = Integer.toHexString(0xFF & b | 0x100).substring(1, 3);// &0xff 将byte值无差异转成int,避免java自动类型提升,即仅仅取该int类型的最后两位(8位)16进制
                        builder.append(tappendix);
                    }
                    String sig = builder.toString();
                    signatures.add(sig);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            return signatures;
        }catch(Throwable ig){
            ig.printStackTrace();
            return signatures;
        }

    }

    /**
     * Asks the media scanner, by broadcast, to index the file at this absolute path.
     */
    public static final void scanMediaFile(String filePath) {
        App.currentApp().getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + filePath)));
    }


    /**
     * Starts the app's own launcher component in a new task from the application context; if the
     * package has no launch intent, getComponent is called on null and throws.
     */
    @SuppressLint("WrongConstant")
    public static void startCurrentActivity(Context context) {
        Intent mIntent = new Intent();
        mIntent.setComponent(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent());
        mIntent.setAction("android.intent.action.MAIN");
        mIntent.addCategory("android.intent.category.LAUNCHER");
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 0x00200000);
        context.getApplicationContext().startActivity(mIntent);
    }

}
