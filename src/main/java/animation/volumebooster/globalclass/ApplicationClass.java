/*
 * Application subclass that installs multidex support on the base context before the framework
 * finishes attaching it, so classes in secondary dex files can load.
 */
package animation.volumebooster.globalclass;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

public class ApplicationClass extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        MultiDex.install(base);
        super.attachBaseContext(base);
    }
}
