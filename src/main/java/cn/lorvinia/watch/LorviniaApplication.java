package cn.lorvinia.watch;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import cn.lorvinia.watch.param.Base;

public class LorviniaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // the one setting: the Java system property lorvinia.server points the app at a server on this machine
        String server = System.getProperty("lorvinia.server");
        if (server != null && !server.equals("")) {
            Base.SERVER_URL = server;
            Base.chat_upload = server + ":8080/wawofile/upload.action";
            Base.chat_down = server + ":8080/wawofile/download.action";
            Base.qiniu = server + "/qiniu/";
        }
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
