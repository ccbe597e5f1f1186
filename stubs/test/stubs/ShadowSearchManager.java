/*
 * Stand-in for the host's search manager service under Robolectric, whose own shadow knows no
 * searchables. It answers from the manifest as Android's search manager does: an activity's own
 * android.app.searchable meta-data, else the activity its android.app.default_searchable names.
 */
package stubs;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SearchManager.class)
public class ShadowSearchManager {

	@Implementation
	protected SearchableInfo getSearchableInfo(ComponentName componentName) {
		Context context = RuntimeEnvironment.getApplication();
		ActivityInfo activity = activityInfo(context, componentName);
		if (activity == null) {
			return null;
		}
		SearchableInfo own = SearchableInfo.getActivityMetaData(context, activity, 0);
		if (own != null) {
			return own;
		}
		// Android's Searchables falls back to the application's meta-data whenever the activity's
		// meta-data lacks default_searchable. This stub reads the application's meta-data only
		// when the activity has no meta-data at all.
		Bundle metaData = activity.metaData != null ? activity.metaData : activity.applicationInfo.metaData;
		String target = metaData == null ? null : metaData.getString("android.app.default_searchable");
		if (target == null || target.equals("*")) {
			return null;
		}
		String pkg = componentName.getPackageName();
		ActivityInfo searchable = activityInfo(context, new ComponentName(pkg, target.startsWith(".") ? pkg + target : target));
		return searchable == null ? null : SearchableInfo.getActivityMetaData(context, searchable, 0);
	}

	@Implementation
	protected List<SearchableInfo> getSearchablesInGlobalSearch() {
		Context context = RuntimeEnvironment.getApplication();
		List<SearchableInfo> result = new ArrayList<SearchableInfo>();
		for (ResolveInfo info : context.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_SEARCH), PackageManager.GET_META_DATA)) {
			SearchableInfo searchable = SearchableInfo.getActivityMetaData(context, info.activityInfo, 0);
			if (searchable != null && searchable.shouldIncludeInGlobalSearch()) {
				result.add(searchable);
			}
		}
		return result;
	}

	private static ActivityInfo activityInfo(Context context, ComponentName componentName) {
		try {
			return context.getPackageManager().getActivityInfo(componentName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
