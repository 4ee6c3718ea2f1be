/*
 * Lists installed packages without the FLAG_SYSTEM bit, leaving out the app's own package, and
 * stores the list on the shared AppContext as well as returning it. The constructor gets that
 * context through getAppContext, which runs its one-time initialisation.
 */
package com.talvonor.market.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

public class LocalMarketOperat {

	private AppContext appContext;
	
	public List<PackageInfo> getAllApps(Context context) {
		List<PackageInfo> apks = new ArrayList<PackageInfo>();
		List<PackageInfo> paklist = context.getPackageManager()
                .getInstalledPackages(0);
		for (int i = 0; i < paklist.size(); i++) {
			PackageInfo pak = paklist.get(i);

			// With FLAG_SYSTEM equal to 1, flags 0x81 give 1 and the package is skipped, while
			// flags 0x80 give 0 and it is kept.
			if ((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
				// 跳过系统应用
			}else{
				if(!pak.packageName.equals("com.talvonor.market")){
					apks.add(pak);
				}
			}

		}
		// Each call replaces the stored list rather than merging into it.
		appContext.setMpackInfos(apks);
		return apks;
	}
	

	public LocalMarketOperat(Context context) {
		appContext = AppContext.getAppContext(context);
	}
}
